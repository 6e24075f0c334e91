package unnamed;

import java.io.IOException;
import java.io.Writer;

/**
 * Base node that caches its hash code and can write itself out as text.
 */
public abstract class PathNode {

	NodeFilter predicate = null;

	NodeNamespace namespace = null;

	PathNode previous = null;

	PathNode next = null;

	/** Protected method to be overridden by subclasses to return a hash value */
	protected abstract int computeHash ();
	
	private int hash = 0;
	abstract void writeContent (Writer out) throws IOException;
	abstract void writeDebug (Writer out) throws IOException;

	abstract public Object clone ();


	/**
	 * Returns a hash value for this node.
	 */
	public int hashCode () {
		// Zero doubles as "not computed", so a computeHash result of 0 is recomputed on every
		// call.
		if (hash == 0) {
			hash = computeHash ();
		}
		return hash;
	}

	/**
	 * Falls back to the default string if the content cannot be written.
	 */
	public String toString () {
		String s = null;
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			java.io.Writer w = new java.io.OutputStreamWriter (out);
			writeContent (w);
			w.flush ();
			// Bytes are written and read back with the platform default charset.
			s = new String (out.toByteArray());
		}
		catch (java.io.IOException e) {
			s = super.toString();
		}
		return s;
	}

	/**
	 * Clears the cached hash so the next hashCode recomputes it, and resets the predicate too.
	 */
	void reset () {
		hash = 0;
		if (predicate != null) {
			predicate.reset ();
		}
	}	

	/**
	 * Escapes a string to be XML compatible.
	 */
	protected final static void escape (Writer out, String content) throws IOException{
		int start = 0;
		int length = content.length();
		for (int i = 0; i < length; i++) {
			char c = content.charAt (i);
			String entity = null;
			// Every char at or above 0x80 becomes a numeric reference, e.g. 'é' (233) becomes
			// &#233;.
			if (c >= 0x80) {
				entity = "&#" + (int) c + ';';
			}
			else {
				switch (c) {
					case '"': entity = "&quot;"; break;
					case '\'': entity = "&#39;"; break;
					case '<': entity = "&lt;"; break;
					case '>': entity = "&gt;"; break;
					case '&': entity = "&amp;"; break;
				}
			}
			// Unescaped runs are written in bulk; start marks the first character not yet written.
			if (entity != null) {
				out.write (content, start, i - start);
				out.write (entity);
				start = i + 1;
			}
		}
		if (start < length) {
			out.write (content, start, length - start);
		}
	}

}
