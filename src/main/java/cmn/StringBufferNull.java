package cmn;

/**
 * A StringBuffer whose append(String) skips null instead of writing "null".
 */
public class StringBufferNull {
	private final StringBuffer sb = new StringBuffer();

	public StringBufferNull() {
	}

	public StringBufferNull(String str) {
		append(str);
	}

	public StringBufferNull append(String str) {
		if (str != null) {
			sb.append(str);
		}
		return this;
	}

	public StringBufferNull append(int i) {
		sb.append(i);
		return this;
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
