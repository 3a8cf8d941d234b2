package kd.bos.entity.datamodel;

/** Stand-in of the host platform: the data of an open form. */
public interface IDataModel {
	Object getValue(String name);

	void setValue(String name, Object value);
}
