package kd.bos.form;

/** Stand-in of the host platform: the ways to show a form. */
public enum ShowType {
	Modal
}
