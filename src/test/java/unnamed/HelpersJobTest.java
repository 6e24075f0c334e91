/*
 * Exercises small helpers under Robolectric: pinyin spelling, saving a bitmap, a custom radio
 * button and plugin item view, widget creation from JSON, an HTTP request helper against an
 * in-process server, XPath compiling and printing, and the uncaught-exception handler. Each test
 * stands alone. The only state they share is the ActivityStack singleton, which tearDown empties
 * so activities from one test do not reach the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.TextView;
import com.fentetia.cwatch.R;
import com.fentetia.watchme.MainActivity;
import com.fentetia.watchme.gson.PinYin;
import com.fentetia.watchme.gson.Utils;
import com.fentetia.watchme.view.MyRadioButton;
import com.fentetia.watchme.view.PluginsItemLayout;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The crash handler, the helpers others call and the XPath piece. */
@RunWith(RobolectricTestRunner.class)
public class HelpersJobTest {

	@After
	public void tearDown() {
		// The stack is static and outlives a single test, so it is emptied here.
		ActivityStack.getInstance().activities.clear();
	}

	@Test
	public void pinyinSpellsChineseAndKeepsTheRest() {
		// Chinese characters become capitalised syllables joined together, while Latin letters
		// pass through unchanged: "北京abc" gives "BeiJing" followed by "abc".
		assertEquals("BeiJingabc", PinYin.getPinYin("北京abc"));
		// Unlike getPinYin, which keeps Latin text, cn2Spell drops characters it cannot spell, so
		// an all-katakana input returns an empty string and does not throw.
		assertEquals("", PinYin.cn2Spell("ソウル")); // no pinyin reading
	}

	@Test
	public void bitmapToAFileThatCannotBeOpenedFailsQuietly() {
		// There is no assertion: the test passes only if writing to a path that cannot be opened
		// raises nothing.
		Utils.testOutputBitmapToStorage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "missing/x.png");
	}

	@Test
	public void radioButtonRedrawsItsCentredDrawableWhenChecked() {
		MyRadioButton button = new MyRadioButton(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.button, "@android:drawable/btn_radio").build());
		// Clearing the flag after construction means the check below sees only the redraw caused
		// by setChecked.
		shadowOf(button).clearWasInvalidated();
		button.setChecked(true);
		assertTrue(shadowOf(button).wasInvalidated());
	}

	@Test
	public void makeWidgetBuildsTheNamedKind() {
		// The JSON names the class to instantiate, and bank, row and mode are copied onto the
		// resulting FrameBuffer.
		FrameBuffer widget = Utils.makeWidget("{\"className\":\"unnamed.CalendarWidget\",\"bank\":2,\"row\":1,\"mode\":2}");
		assertTrue(widget instanceof CalendarWidget);
		assertEquals(2, widget.bank);
		assertEquals(1, widget.row);
		assertEquals(2, widget.getMode());
		// An unknown class name yields null, not an exception.
		assertNull(Utils.makeWidget("{\"className\":\"unnamed.NoSuchWidget\",\"bank\":2}"));
	}

	@Test
	public void pluginsItemShowsItsStatus() {
		// summary and status are custom attributes read from the attribute set; the status value
		// must reach the child TextView with id status.
		PluginsItemLayout item = new PluginsItemLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.summary, "s").addAttribute(R.attr.status, "x").build());
		assertEquals("x", ((TextView) item.findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void requestSendsQueryAndHeadersAndFailsEmpty() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The handler echoes the raw query and the X-Key header, separated by a space, so the
			// body shows exactly what request() sent.
			byte[] body = (exchange.getRequestURI().getRawQuery() + " " + exchange.getRequestHeaders().getFirst("X-Key"))
					.getBytes(StandardCharsets.UTF_8);
			// Only the path /geo answers 200. Any other path gets 500 with the same body, which
			// lets the test check that a failing status yields no bytes.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/geo") ? 200 : 500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		HashMap<String, String> params = new HashMap<>();
		params.put("address", "北京 x");
		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-Key", "k1");
		try {
			// The value "北京 x" is form-encoded: the two characters become their UTF-8 percent
			// escapes and the space becomes a plus sign; " k1" is the echoed header.
			assertEquals("address=%E5%8C%97%E4%BA%AC+x k1",
					new String(AppConfig.request(base + "/geo", params, headers), StandardCharsets.UTF_8));
			// A 500 answer gives a zero-length array, not the body, and null headers are accepted.
			assertEquals(0, AppConfig.request(base + "/missing", params, null).length);
		} finally {
			server.stop(0);
		}
		// Once the server is stopped, the connection fails and request() again returns an empty
		// array rather than throwing; null params are accepted as well.
		assertEquals(0, AppConfig.request(base + "/geo", null, null).length);
	}

	@Test
	public void xpathRoundTripAndSyntaxErrors() throws Exception {
		// The path compiles to two steps, a and b, and the double slash marks the second step as a
		// descendant step.
		XPath path = XPath.compile("/a//b[text()='x']");
		assertEquals(2, path.steps.size());
		assertTrue(((LocationStep) path.steps.get(1)).descendant);
		// a clone writes its text again from the steps
		assertEquals("/a//b[text()='x']", path.clone().toString());
		// The relative form also round-trips "." steps, a text() step, a bare text() predicate and
		// a != comparison.
		assertEquals("a/./text()/c[text()]/d[text()!='y']",
				XPath.compile("a/./text()/c[text()]/d[text()!='y']").clone().toString());
		// Every malformed input must raise XPathSyntaxException with a message that starts with
		// the input and a space. fail(bad) is not caught by this catch, so an input that is
		// wrongly accepted fails the test.
		for (String bad : new String[] { "/", "/a/[", "/a[foo()]", "a[text()='x'", "a/b)" }) {
			try {
				XPath.compile(bad);
				fail(bad);
			} catch (XPathSyntaxException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(bad + " "));
			}
		}
		// The message gives the file name, a position in parentheses, the declared and expected
		// encodings, and then the last character read and the declared text; built from three
		// arguments, the position is 0 and the character is the final one of "UTF-8".
		assertEquals("doc.xml(0): encoding 'UTF-8' declared instead of ISO-8859-1 as expected"
				+ " (last character read '8' in \"UTF-8\")",
				new EncodingMismatchException("doc.xml", "UTF-8", "ISO-8859-1").getMessage());
	}

	@Test
	public void crashHandlerLogsAndFinishesTheActivities() throws Exception {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The exception escapes a background thread, so it goes to the process-wide default
		// handler instead of the test thread.
		Thread thread = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		thread.start();
		// The five-second limit keeps a blocking handler from hanging the suite.
		thread.join(5000);
		assertTrue(activity.isFinishing());
		// The first log entry under the tag CrashHandler must include the exception class and its
		// message.
		assertTrue(ShadowLog.getLogsForTag("CrashHandler").get(0).msg.contains("IllegalStateException: boom"));
	}
}
