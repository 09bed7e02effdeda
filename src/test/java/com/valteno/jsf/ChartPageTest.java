package com.valteno.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The chart tags on the real host: example/index.jsp and src/test/webapp/rules.jsp rendered by
 * MyFaces in embedded Tomcat, read over HTTP on 127.0.0.1.
 */
public class ChartPageTest {

	private static Tomcat tomcat;
	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		tomcat = ExampleServer.start(0, "src/test/webapp");
		base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/";
	}

	@AfterClass
	public static void stopServer() throws Exception {
		tomcat.stop();
		tomcat.destroy();
	}

	/** The body XML, line breaks removed, trimmed and escaped, and nothing of it outside setDataXML. */
	@Test
	public void bodyXmlBecomesTheChartData() throws IOException {
		String page = get("index.jsf");
		assertTrue(page.contains("<div id=\"bodyChartDiv\" align=\"center\">\n\t\t\tChart.\n\t\t</div>"));
		assertEquals("var chart_bodyChart = new ValteNo('Column3D.swf', 'bodyChart', '600', '300', '1', '1');\n"
				+ "chart_bodyChart.setDataXML(\"<chart caption=\\'Sales \\\"Q1\\\"\\'>    <set label=\\'Jan\\' value=\\'10\\'/>  <\\/chart>\");\n"
				+ "chart_bodyChart.render('bodyChartDiv');", script(page, "bodyChart"));
	}

	/** A url and no body. */
	@Test
	public void urlBecomesTheDataUrl() throws IOException {
		assertTrue(script(get("index.jsf"), "urlChart").contains("chart_urlChart.setDataURL(\"data/sales.xml\");"));
	}

	/** Expressions in attributes and body are evaluated on each render. */
	@Test
	public void expressionsAreEvaluatedOnEachRender() throws IOException {
		assertEquals("var chart_paramChart = new ValteNo('Bar.swf', 'paramChart', '400', '200', '0', '0');\n"
				+ "chart_paramChart.setDataXML(\"<chart a=\\'1\\'/>\");\n"
				+ "chart_paramChart.render('paramChartDiv');",
				script(get("index.jsf?file=Bar.swf&xml=" + encode("<chart a='1'/>")), "paramChart"));
		assertTrue(script(get("index.jsf?file=Pie.swf&xml=" + encode("<chart b='2'/>")), "paramChart")
				.contains("new ValteNo('Pie.swf', 'paramChart'"));
	}

	/** "true" in any case gives 1; anything else, or nothing, gives 0. */
	@Test
	public void flagsBecomeOneOrZero() throws IOException {
		String page = get("index.jsf?debug=TRUE");
		assertTrue(script(page, "paramChart").contains("'400', '200', '1', '0');"));
		assertTrue(script(page, "urlChart").contains("'400', '250', '0', '0');"));
	}

	/** The chartHTML tag renders through component type HTMLChart. */
	@Test
	public void chartHtmlTagRendersItsChart() throws IOException {
		assertEquals("var chart_htmlChart = new ValteNo('Bar2D.swf', 'htmlChart', '500', '200', '0', '0');\n"
				+ "chart_htmlChart.setDataXML(\"<chart><set label=\\'Feb\\' value=\\'20\\'/><\\/chart>\");\n"
				+ "chart_htmlChart.render('htmlChartDiv');", script(get("index.jsf"), "htmlChart"));
	}

	/** A postback restores the view and renders every chart again, as the first request did. */
	@Test
	public void postbackRendersEveryChartAgain() throws IOException {
		HttpURLConnection first = open("index.jsf");
		String page = read(first);
		String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
		Matcher viewState = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]+)\"").matcher(page);
		assertTrue(viewState.find());
		HttpURLConnection post = open("index.jsf");
		post.setRequestMethod("POST");
		post.setRequestProperty("Cookie", cookie);
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			out.write(("charts_SUBMIT=1&charts%3Arefresh=Refresh&javax.faces.ViewState=" + encode(viewState.group(1)))
					.getBytes(StandardCharsets.UTF_8));
		}
		List<String> again = scripts(read(post));
		assertEquals(5, again.size());
		assertEquals(scripts(page), again);
	}

	/** The xml attribute, with no body. */
	@Test
	public void xmlAttributeBecomesTheChartData() throws IOException {
		assertTrue(script(get("index.jsf"), "xmlChart")
				.contains("chart_xmlChart.setDataXML(\"<chart><set value=\\'1\\'/><\\/chart>\");"));
	}

	/** The XML is escaped for a JavaScript string, and cannot close the script element. */
	@Test
	public void xmlIsEscapedForTheScript() throws IOException {
		String xml = "<chart caption='a \"b\" \\'></script>";
		assertTrue(script(get("index.jsf?xml=" + encode(xml)), "paramChart")
				.contains("setDataXML(\"<chart caption=\\'a \\\"b\\\" \\\\\\'><\\/script>\");"));
	}

	/** A chartId that is no JavaScript identifier, a numeric height, no data and an empty debugMode. */
	@Test
	public void oddChartIdNumericSizeAndMissingDataGiveValidScript() throws IOException {
		assertEquals("var chart_sales$002d2024$002eq1 = new ValteNo('Pie.swf', 'sales-2024.q1', '300', '300', '0', '0');\n"
				+ "chart_sales$002d2024$002eq1.setDataURL(\"null\");\n"
				+ "chart_sales$002d2024$002eq1.render('sales-2024.q1Div');", script(get("rules.jsf"), "sales-2024.q1"));
	}

	/** The script block that follows the chart's div, trimmed line by line. */
	private static String script(String page, String chartId) {
		int div = page.indexOf("<div id=\"" + chartId + "Div\"");
		assertTrue("no div for " + chartId, div >= 0);
		return scripts(page.substring(div)).get(0);
	}

	private static List<String> scripts(String page) {
		List<String> scripts = new ArrayList<>();
		Matcher m = Pattern.compile("<script type=\"text/javascript\">(.*?)</script>", Pattern.DOTALL).matcher(page);
		while (m.find()) {
			scripts.add(m.group(1).trim().replaceAll("\\s*\n\\s*", "\n"));
		}
		return scripts;
	}

	private static String get(String path) throws IOException {
		return read(open(path));
	}

	private static HttpURLConnection open(String path) throws IOException {
		return (HttpURLConnection) new URL(base + path).openConnection();
	}

	private static String read(HttpURLConnection connection) throws IOException {
		assertEquals(200, connection.getResponseCode());
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toString("UTF-8");
		}
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}
}
