package app.util;

/**
 * Builds a SELECT statement from separate clauses. The sql field changes only when build() runs,
 * so call build() after the last clause is set.
 */
public class SelectQuery {

	public String sql = "";

	public String selectClause = "SELECT";
	public String fromClause = " FROM ";
	public String whereClause = "";
	public String groupByClause = "";
	public String orderByClause = "";
	public String limitClause = "";

	public SelectQuery(String[] selectFields, String tableName) {
		// A null field list selects every column.
		if (selectFields == null) {
			selectClause += " *";
		} else {

			StringBuilder sb = new StringBuilder();

			// Fields are joined as ", "; e.g. {"a", "b"} on table t gives "SELECT a, b FROM t".
			for (int i = 0; i < selectFields.length; i++) {
				if (i > 0)
					sb.append(",");
				sb.append(" ");
				sb.append(selectFields[i]);
			}

			selectClause += sb.toString();
		}

		fromClause += tableName ;
	}

	// Adds a restriction; several restrictions are joined with AND.
	public void where(String addedRestriction) {
		if (!addedRestriction.isEmpty()) {
			if (whereClause.isEmpty()) {
				whereClause = " WHERE (";
			} else {
				whereClause += " AND (";
			}

			whereClause += addedRestriction + ")";
		}
	}

	// Ignores additional calls.
	public void groupBy(String clause) {
		if (groupByClause.isEmpty())
			groupByClause = " GROUP BY " + clause;
	}

	// Always overwrites an earlier ORDER BY.
	public void orderBy(String clause) {
		orderByClause = " ORDER BY " + clause;
	}

	// Only applied after a LIMIT has been set.
	public void offset(int offset) {
		// A negative offset is ignored, and so is an offset given before limit().
		if (!limitClause.isEmpty() && offset >= 0) {
			limitClause = limitClause.replaceFirst(" OFFSET \\d+$", "") + " OFFSET " + offset;
		}
	}

	// LIMIT can only be specified once.
	public void limit(int limit) {
		if (limitClause.isEmpty() && limit > 0)
			limitClause = " LIMIT " + limit;
	}

	// Builds sql from the clauses.
	public final void build() {
		// Each clause carries its own leading space. This concatenation order puts WHERE before
		// GROUP BY, ORDER BY and LIMIT/OFFSET, which SQL requires.
		sql = selectClause + fromClause + whereClause + groupByClause + orderByClause + limitClause;
	}

	// Copy constructor
	public SelectQuery(SelectQuery copyFrom) {
		copyFrom.build(); // make sure that sql of the source is built
		this.sql = copyFrom.sql;
		this.selectClause = copyFrom.selectClause;
		this.fromClause = copyFrom.fromClause; 
		this.whereClause = copyFrom.whereClause;
		this.groupByClause = copyFrom.groupByClause;
		this.orderByClause = copyFrom.orderByClause; 
		this.limitClause = copyFrom.limitClause;
		// Rebuilds from the copied clauses so sql matches them.
		this.build();
	}

}
