package kd.bos.orm.query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * Stand-in of the host platform: a condition on a field ("=", "!=", "in", ">=", "<="), with the
 * conditions joined to it by and. A multi-language field is compared by its current language's text.
 */
public class QFilter {
	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilterNest> nests = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		nests.add(new QFilterNest(filter));
		return this;
	}

	public String getProperty() {
		return property;
	}

	public List<QFilterNest> getNests(boolean deep) {
		return nests;
	}

	/** Whether a record meets this condition and every joined one. */
	public boolean test(DynamicObject record) {
		Object stored = record.get(property);
		Object field = stored instanceof ILocaleString ? stored.toString() : stored;
		boolean match;
		switch (cp) {
		case "=":
			match = same(field, value);
			break;
		case "!=":
			match = !same(field, value);
			break;
		case "in":
			Collection<?> values = value instanceof Collection ? (Collection<?>) value : List.of(value);
			match = values.stream().anyMatch(v -> same(field, v));
			break;
		case ">=":
			match = field != null && compare(field, value) >= 0;
			break;
		case "<=":
			match = field != null && compare(field, value) <= 0;
			break;
		// Only "=", "!=", "in", ">=" and "<=" are handled here; any other compare type, such as
		// "like", ">" or "<", throws in this stub, unlike the platform's QFilter, which accepts
		// them.
		default:
			throw new IllegalArgumentException("unknown compare type " + cp);
		}
		return match && nests.stream().allMatch(nest -> nest.filter.test(record));
	}

	private static boolean same(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return ((Number) a).longValue() == ((Number) b).longValue();
		}
		return Objects.equals(a, b);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
		}
		return ((Comparable) a).compareTo(b);
	}

	@Override
	public String toString() {
		Object text = value instanceof Date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value) : value;
		StringBuilder sb = new StringBuilder(property).append(' ').append(cp).append(' ');
		sb.append(text instanceof String ? "'" + text + "'" : String.valueOf(text));
		nests.forEach(nest -> sb.append(nest));
		return sb.toString();
	}

	/** A condition joined to another by and. */
	public static class QFilterNest {
		private final QFilter filter;

		QFilterNest(QFilter filter) {
			this.filter = filter;
		}

		@Override
		public String toString() {
			return " AND " + filter;
		}
	}
}
