package fr.bradevio.data.bdd;

import java.sql.Types;

/**
 * One field of an import rule: its position in the line, the request that turns the read text
 * into the stored value (%s stands for the text), the column it fills, its SQL type and whether it
 * is the key of the row.
 */
public class Link {
	private int id = 0;
	private int position = 0;
	private String request = null;
	private String value = null;
	private int type = Types.VARCHAR;
	private boolean key = false;

	public Link(int id, int position, String request, String value, int type, boolean key) {
		this.id = id;
		this.position = position;
		this.request = request;
		this.value = value;
		this.type = type;
		this.key = key;
	}

	/**
	 * Regular expression that one field of this type matches in a file line: digits for a number,
	 * any text otherwise.
	 */
	public String getPattern() {
		switch (type) {
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.BIGINT:
				// This matches digits with an optional leading minus, and the star also accepts an
				// empty field or a lone "-". For example, "-42" and "" match, but "4.2" does not.
				return "-?[0-9]*";
			default:
				return ".*";
		}
	}

	/**
	 * Column filled by this field.
	 */
	public String getValue() {
		return value;
	}
}
