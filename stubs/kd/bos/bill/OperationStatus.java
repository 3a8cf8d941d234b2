package kd.bos.bill;

/** Stand-in of the host platform: the status a form is opened in. */
public enum OperationStatus {
	ADDNEW, EDIT, VIEW
}
