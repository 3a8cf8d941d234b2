package kd.bos.form.field;

/** Stand-in of the host platform: a multi-choice combo field's control. */
public class MulComboEdit extends ComboEdit {
}
