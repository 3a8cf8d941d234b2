package kd.bos.form;

/** Stand-in of the host platform: a plugin that answers confirmations. */
public interface IConfirmCallBack {
}
