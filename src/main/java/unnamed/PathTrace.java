/*
 * Debug log that records path nodes and text strings in insertion order. It keeps each node's type
 * code in a table keyed by identity hash. toString walks the entries, printing strings as
 * String(...) and nodes through writeDebug with their code, for example "{ String(a) Node(...)[3]
 * }". clear empties both collections together.
 */
package unnamed;

/**
 * Records nodes with type codes and text entries; toString gives a debug listing.
 *
 */
final class PathTrace {
	/**
	 * Boxed codes 1 to 10 are shared by addNode, and any other code gets a new Integer each time.
	 */
	private static final Integer CODE_1 = new Integer(1);
	private static final Integer CODE_2 = new Integer(2);
	private static final Integer CODE_3 = new Integer(3);
	private static final Integer CODE_4 = new Integer(4);
	private static final Integer CODE_5 = new Integer(5);
	private static final Integer CODE_6 = new Integer(6);
	private static final Integer CODE_7 = new Integer(7);
	private static final Integer CODE_8 = new Integer(8);
	private static final Integer CODE_9 = new Integer(9);
	private static final Integer CODE_10 = new Integer(10);

	final java.util.Vector entries = new java.util.Vector();
	java.util.Hashtable typeCodes = new java.util.Hashtable();

	/**
	 * Keys by System.identityHashCode, so PathNode's cached, overridable hashCode plays no part
	 * and reset does not change a node's key.
	 */
	static Integer identityKey (PathNode n) {
		return new Integer (System.identityHashCode (n));
	}
	
	final void clear () {
		entries.removeAllElements();
		typeCodes.clear();
	}

	final void addNode (PathNode node, int type) {
		entries.addElement (node);
		Integer id = null;
		switch (type) {
			case 1:  id = CODE_1; break;
			case 2:  id = CODE_2; break;
			case 3:  id = CODE_3; break;
			case 4:  id = CODE_4; break;
			case 5:  id = CODE_5; break;
			case 6:  id = CODE_6; break;
			case 7:  id = CODE_7; break;
			case 8:  id = CODE_8; break;
			case 9:  id = CODE_9; break;
			case 10: id = CODE_10; break;
		default:
			id = new Integer (type);
		}
		// Adding the same node again appends a second entry but overwrites its one code, so both
		// entries print the latest code.
		typeCodes.put (identityKey(node), id);
	}

	final void addText (String text) {
		entries.addElement (text);
	}

	public final String toString () {
		String s = null;
		try {
			StringBuffer out = new StringBuffer ("{ ");
			java.util.Enumeration elements = entries.elements ();
			while (elements.hasMoreElements ()) {
				Object entry = elements.nextElement ();
				if (entry instanceof String) {
					out.append ("String(").append (entry).append (") ");
				}
				else {
					PathNode node = (PathNode) entry;
					out.append ("Node(");
					java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
					java.io.Writer w = new java.io.OutputStreamWriter (os);
					node.writeDebug (w);
					w.flush ();
					out.append (new String (os.toByteArray()))
					   .append (")[")
					   .append (typeCodes.get (identityKey(node)))
					   .append ("] ");
				}
			}
			out.append ("}");
			s = out.toString();
		}
		catch (java.io.IOException e) {
			// If writing any node fails, the whole listing is replaced by the exception text.
			s = e.toString();
		}
		return s;
	}

}
