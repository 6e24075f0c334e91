/*
 * Parses a slash-separated path into a stack of LocationStep objects read from a PathTokenizer. A
 * leading '/' marks the path absolute, and a '//' marks the following step as descendant. compile
 * caches instances per path string under a lock, so equal strings yield the same shared object.
 * clone copies the step references into a new object whose text is rebuilt from the steps by
 * toString and then cached.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Stack;

/**
 * Generic XPath expression, which is a sequence of {@link LocationStep}s. 
 * Compiled instances are cached for reuse by {@link #compile(String)}.
 */
public final class XPath {
	public boolean absolute;
	public Stack steps = new Stack ();

	private XPath (String path) throws XPathSyntaxException {
		// Encodes the path with the platform default charset and reads it back with the same
		// default.
		this (path, new InputStreamReader (new ByteArrayInputStream (path.getBytes())));
	}

	private XPath (String path, Reader in) throws XPathSyntaxException {
		try {
			// Keeping the source text means toString returns it as given instead of rebuilding it.
			cachedString = path;
			PathTokenizer tokens = new PathTokenizer (in);
			// Sets the char types of '/' and '.' to the characters themselves and adds ':' and '_'
			// to the word characters.
			tokens.charTypes['/'] = '/';
			tokens.charTypes['.'] = '.';
			tokens.wordChars (':', ':');
			tokens.wordChars ('_', '_');
			boolean descendant;
			// Example: "//a/b" sets absolute, takes the second '/' as marking a descendant, then
			// the loop adds b as a child step. "a/b" is relative and has no descendant steps.
			if (tokens.nextToken() == '/') {
				absolute = true;
				if (tokens.nextToken() == '/') {
					descendant = true;
					tokens.nextToken();
				}
				else {
					descendant = false;
				}
			}
			else {
				absolute = false;
				descendant = false;
			}
			// The loop below tests tokens.tokenType after each step, so every step must be
			// followed by '/' or the end of input.
			steps.push (new LocationStep (this, descendant, tokens));
			// Each further '/' or '//' starts another step; descendant is reset so only '//' marks a step
			// as descendant.
			while (tokens.tokenType == '/') {
				descendant = false;
				if (tokens.nextToken() == '/') {
					descendant = true;
					tokens.nextToken();
				}
				steps.push (new LocationStep (this, descendant, tokens));
			}
			// -1 marks the end of the input
			if (tokens.tokenType != PathTokenizer.END) {
				// Any token other than END left after the last step fails the whole parse.
				throw new XPathSyntaxException (this, "at end of XPATH expression", tokens, "end of expression");
			}
		}
		catch (java.io.IOException e) {
			// Read errors are wrapped so the constructors only throw XPathSyntaxException.
			throw new XPathSyntaxException (this, e);
		}
	}

	private XPath (boolean absolute, LocationStep[] steps) {
		for (int i = 0; i < steps.length; i++) {
			this.steps.addElement (steps[i]);
		}
		this.absolute = absolute;
		// Null makes toString rebuild the text from the copied steps.
		this.cachedString = null;
	}

	private static java.util.Hashtable cache = new java.util.Hashtable();

	public static XPath compile (String path) throws XPathSyntaxException {
		// Lookup and insert share one lock, so threads compiling the same string get one instance.
		// A failed parse is never cached and throws again on every call.
		synchronized (cache) {
			XPath p = (XPath) cache.get (path);
			if (p == null) {
				p = new XPath (path);
				cache.put (path, p);
			}
			return p;
		}
	}

	public final boolean lastStepSelectsText () {
		// peek reads the last step pushed. Parsing always pushes at least one step.
		return ((LocationStep) steps.peek()).nodeTest.selectsText ();
	}

	/**
	 * Returns a copy of this XPath object.
	 */
	public final Object clone () {
 		LocationStep[] s = new LocationStep[steps.size()];
		Enumeration e = steps.elements();
		for (int i = 0; i < s.length; i++) {
			s[i] = (LocationStep) e.nextElement();
		}
		return new XPath (absolute, s);
	}

	private String cachedString;

	/**
	 * Returns a string representation of the XPath expression.
	 */
	public final String toString () {
		if (cachedString == null) {
			StringBuffer b = new StringBuffer();
			Enumeration en = steps.elements();
			boolean first = true;
			while (en.hasMoreElements()) {
				LocationStep step = (LocationStep) en.nextElement();
				// A separator goes before every step except the first, and before the first too
				// when absolute. For example, steps a and b with b descendant give "a//b".
				if (!first || absolute) {
					b.append ('/');
					if (step.descendant) {
						b.append ('/');
					}
				}
				b.append (step.toString());
				first = false;
			}
			cachedString = b.toString();
		}
		return cachedString;
	}
}
