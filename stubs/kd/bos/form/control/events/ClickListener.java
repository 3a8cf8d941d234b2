package kd.bos.form.control.events;

/** Stand-in of the host platform: a plugin that listens to clicks. */
public interface ClickListener {
}
