/*
 * A mutable bean with a string key and a string value, each read and written through a getter and
 * a setter.
 */
package bingo.touch.plugins.mobile;

/** One key/value pair of the Caiyun launch parameters. */
public class CaiyunInfo {
	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
