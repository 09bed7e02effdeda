package com.valteno.jsf;

import java.io.IOException;

import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.el.ValueBinding;

/**
 * The UIChart component writes the div and script block that embed a chart
 * on the page. Its properties are 
 * {@link #chartId chartId}, {@link #filename filename}, 
 * {@link #xml xml}, {@link #url url}, 
 * {@link #width width}, {@link #height height}, 
 * {@link #debugMode debugMode} and {@link #registerWithJS registerWithJS}.
 */
public class UIChart extends UIOutput {
	
	private String chartId;
	private String filename;
	private String xml;
	private String url;
	private String width;
	private String height;
	private String debugMode;
	private String registerWithJS;
		
	/**
	 * Writes the chart's div and the start of its script block, creating the chart object.
	 * @param context The Faces context, used by this method to write the
	 *  response output
	 */
	public void encodeBegin(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		
		// Values are re-read from bindings or attributes on every render, so the fields hold the
		// most recent evaluation and not the tag's original input.
		chartId = getValueFromBindingOrAttribute("chartId", context);
		
		writer.write("\t\t<!-- START Script Block for Chart ");
		writer.writeText(String.valueOf(chartId), null);
		writer.write("-->\n");
		writer.write("\t\t");
		writer.startElement("div", this);
        // The div id is chartId + "Div"; the render call in encodeEnd targets this same id.
        writer.writeAttribute("id", chartId + "Div", null);
        writer.writeAttribute("align", "center", null);
        writer.write("\n");
        writer.writeText("\t\t\tChart.\n", null);
        writer.write("\t\t");
        writer.endElement("div");
        writer.write("\n");
		
		writer.write("\t\t");
		writer.startElement("script", this);
        writer.writeAttribute("type", "text/javascript", null);
        writer.write("\n");
        
        filename = getValueFromBindingOrAttribute("filename", context);
		width = getValueFromBindingOrAttribute("width", context);
		height = getValueFromBindingOrAttribute("height", context);
		
		debugMode = getValueFromBindingOrAttribute("debugMode", context); 
		registerWithJS = getValueFromBindingOrAttribute("registerWithJS", context);
		// Both flags default to 0 when missing or empty. Boolean.valueOf yields true only for
		// "true" in any case, so "yes" or "1" also give 0.
		int debugModeInt = 0, regWithJSInt = 0;
		if(debugMode != null && ! debugMode.equals("")) {
			debugModeInt = boolToNum(Boolean.valueOf(debugMode));
		}
		if(registerWithJS != null && ! registerWithJS.equals("")) {
			regWithJSInt = boolToNum(Boolean.valueOf(registerWithJS));
		}
		// Create chart object
		writer.writeText("\t\t\tvar chart_" + jsIdentifierPart(chartId) + " = new ValteNo('" + escapeJs(filename) + "', '" + escapeJs(chartId) + "', '" + escapeJs(width) + "', '" + escapeJs(height) + "', '" + debugModeInt + "', '" + regWithJSInt + "');\n", null);

	}

	/**
	 * Writes the chart's data source, the render call and the end of the script block.
	 * @param context the Faces context, used to write the response output
	 */
	public void encodeEnd(FacesContext context) throws IOException {
		ResponseWriter writer = context.getResponseWriter();
		
		chartId = getValueFromBindingOrAttribute("chartId", context);
		xml = getValueFromBindingOrAttribute("xml", context);
		url = getValueFromBindingOrAttribute("url", context);
		
		// Set the xml data or url from where the chart will read the XML Data
		if(xml != null && ! xml.equals("")) {
			// Line breaks are removed before trimming, so "<chart>\r\n  <set/>" becomes "<chart>
			// <set/>".
			xml = xml.replaceAll("[\\r\\n]+", "");
			xml = xml.trim();
			// Escape characters that would end the JavaScript string literal
			String escapedXml = escapeJs(xml);
			// write emits the text unchanged, whereas writeText would HTML-escape the XML's angle
			// brackets inside the script.
			writer.write("\t\t\tchart_" + jsIdentifierPart(chartId) + ".setDataXML(\"" + escapedXml + "\");\n");
		} else {
			// A null or empty xml falls back to url. A null url is emitted as "null", through
			// String.valueOf in escapeJs.
			writer.writeText("\t\t\tchart_" + jsIdentifierPart(chartId) + ".setDataURL(\"" + escapeJs(url)  + "\");\n", null);
		}
		// call render method in the body of the page
		writer.writeText("\t\t\tchart_" + jsIdentifierPart(chartId) + ".render('" + escapeJs(chartId) + "Div');\n", null);
				
		writer.write("\t\t");
        writer.endElement("script");
        writer.write("\n");
		writer.write("\t\t<!--END Script Block for Chart ");
		writer.writeText(String.valueOf(chartId), null);
		writer.write("-->\n");
	}

	/**
	 * Escapes a value for use inside a quoted JavaScript string literal.
	 */
	private static String escapeJs(String value) {
		// A null value becomes the text "null" rather than throwing.
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '"': sb.append("\\\""); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				// U+2028 and U+2029 count as line terminators in JavaScript and would break a
				// string literal.
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				case '/':
					// A slash that follows '<' is escaped, so "</script>" inside the string cannot
					// close the script element.
					if (i > 0 && s.charAt(i - 1) == '<') {
						sb.append("\\/");
					} else {
						sb.append(c);
					}
					break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes a value as part of a JavaScript identifier, writing '$' and the four-digit hex
	 * code for characters other than ASCII letters, digits, '_' and '$'.
	 */
	private static String jsIdentifierPart(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_' || c == '$') {
				sb.append(c);
			} else {
				sb.append(String.format("$%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Retrieves property value either from valuebinding or attribute.
	 */
	private String getValueFromBindingOrAttribute(String propertyName, FacesContext context) {
		Object propertyValue = null;
		ValueBinding propertyBinding = getValueBinding(propertyName);
		if (propertyBinding != null) {
			// A value of another type, such as a number, is turned into its text; null stays null.
			propertyValue = propertyBinding.getValue(context);
		} else {
			propertyValue = this.getAttributes().get(propertyName);  
		}
		
		return propertyValue == null ? null : propertyValue.toString();
	}
	
	/**
	 * Convert the boolean value to a number.
	 */
	public int boolToNum(Boolean bool) {
		int num = 0;
	    // A null argument throws NullPointerException. encodeBegin passes only results of
	    // Boolean.valueOf, which are never null.
	    if ( bool.booleanValue() ) {
	    	num = 1;  
	    }
	    return num;
	}
	
	
	public Object saveState(FacesContext context) {
		// Slot 0 holds the base state, and slots 1 to 8 hold the fields. restoreState reads the
		// same indices, so the two orders must change together.
		Object[] values = new Object[9];
		values[0] = super.saveState(context);
		values[1] = this.chartId;
		values[2] = this.width;
		values[3] = this.height;
		values[4] = this.filename;
		values[5] = this.url;
		values[6] = this.xml;
		values[7] = this.debugMode;
		values[8] = this.registerWithJS;
		return values;
	}
	
	public void restoreState(FacesContext context, Object state) {
		// The state must be the nine-element array built by saveState.
		Object[] values = (Object[])state;
		super.restoreState(context, values[0]);
		this.chartId = (String)values[1];
		this.width = (String)values[2];
		this.height = (String)values[3];
		this.filename = (String)values[4];
		this.url = (String)values[5];
		this.xml = (String)values[6];
		this.debugMode = (String)values[7];
		this.registerWithJS = (String)values[8];
	}
}
