package com.valteno.jsf;

import javax.faces.application.Application;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.webapp.UIComponentBodyTag;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.Tag;

/**
 * The ChartTag class represents a real tag that can be added to 
 * a JSP page to show the interactive flash charts.
 * The attribute list of this tag is {@link #getChartId() chartId}, {@link #getFilename() filename}, {@link #getXml() xml}, {@link #getUrl() url}, 
 * {@link #getWidth() width}, {@link #getHeight() height}, {@link #getDebugMode() debugMode} and {@link #getRegisterWithJS() registerWithJS}.
 */
public class ChartTag extends UIComponentBodyTag {
	
	/*
	 * private members
	 */
	private String chartId;
	private String filename;
	private String xml;
	private String url;
	private String width;
	private String height;
	private String debugMode;
	private String registerWithJS;
	UIComponent componentInstance = null;
	
	// setter, getter methods
	/**
	 * Return the string representing the unique id of the chart.
	 */
	public String getChartId() {
		return this.chartId;
	}

	public void setChartId(String id) {
		this.chartId = id;
	}
	
	public String getFilename() {
		return this.filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}
	
	public String getXml() {
		return this.xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
	}
	
	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getWidth() {
		return this.width;
	}

	public void setWidth(String width) {
		this.width = width;
	}
	
	public String getHeight() {
		return this.height;
	}

	public void setHeight(String height) {
		this.height = height;
	}
	
	public String getDebugMode() {
		return this.debugMode;
	}

	public void setDebugMode(String debugMode) {
		this.debugMode = debugMode;
	}
	
	public String getRegisterWithJS() {
		return this.registerWithJS;
	}

	public void setRegisterWithJS(String registerWithJS) {
		this.registerWithJS = registerWithJS;
	}
	
	/**
	 * Releases any resource allocated during this object's lifetime and called
	 * when this instance is no longer required.
	 *
	 */
	@Override
	public void release() {
		super.release();

		chartId = null;

		filename = null;
		xml = null;
		url = null;
		width = null;
		height = null;
	}
	
	public void doInitBody() {
		
	}
	
	/**
     * Takes the tag body as the chart XML, either as a value binding
     * or as a literal attribute, and skips any further body evaluation.
     */
	public int doAfterBody() throws JspException {
		BodyContent bc = getBodyContent();
		// With no body there is no body content, so nothing is written to the component's xml.
		if (bc != null){
			String body = bc.getString();
			FacesContext context = FacesContext.getCurrentInstance();
			// The component is looked up again here because the body is only available after
			// setProperties has already run on it.
			componentInstance = super.findComponent(context);
			// A body that is an expression becomes a binding on "xml" and is read when the chart
			// renders. Plain text is stored as the literal XML.
			if(isValueReference(body)){
			    Application application = context.getApplication();
			    ValueBinding binding = application.createValueBinding(body);
			    componentInstance.setValueBinding("xml", binding);
			}else{
				xml=body;
				componentInstance.getAttributes().put("xml", xml);
			}
			// The body is consumed, so the tag base renders nothing of it again.
			bc.clearBody();
		}
	    // The body is evaluated once; SKIP_BODY prevents a second pass.
	    return Tag.SKIP_BODY;
	}
	
	
	/**
	 * Set the properties on the component.
	 * @param component with invoke properties
	 */
	@Override
	protected void setProperties(UIComponent component) {
		// The base tag's standard properties are applied before the chart-specific ones.
		super.setProperties(component);
		FacesContext context = FacesContext.getCurrentInstance();
		Application application = context.getApplication();
		// For every attribute, null means it was absent on the tag and leaves the component
		// untouched. An expression turns into a binding, and anything else becomes a fixed
		// attribute.
		if (chartId != null) {
			if(isValueReference(chartId)) {
			    ValueBinding chartIdBinding = application.createValueBinding(chartId);
			    component.setValueBinding("chartId", chartIdBinding);
			} else {
				component.getAttributes().put("chartId", chartId);   
			}		
		}
		
		if (filename != null) {
			if(isValueReference(filename)) {
			    ValueBinding filenameBinding = application.createValueBinding(filename);
			    component.setValueBinding("filename", filenameBinding);
			} else {
				component.getAttributes().put("filename", filename);   
			}		
		}
		
		if (xml != null) {
			if(isValueReference(xml)){
			    ValueBinding binding = application.createValueBinding(xml);
			    component.setValueBinding("xml", binding);
			}else{
				component.getAttributes().put("xml", xml);
			}
		}
		
		if (url != null) {
			if(isValueReference(url)){
			    ValueBinding binding = application.createValueBinding(url);
			    component.setValueBinding("url", binding);
			}else{
				component.getAttributes().put("url", url);
			}
		}
		
		if (width != null) {
			if(isValueReference(width)) {
			    ValueBinding widthBinding = application.createValueBinding(width);
			    component.setValueBinding("width", widthBinding);
			} else {
				component.getAttributes().put("width", width);   
			}		
		}
		
		if (height != null) {
			if(isValueReference(height)) {
			    ValueBinding heightBinding = application.createValueBinding(height);
			    component.setValueBinding("height", heightBinding);
			} else {
				component.getAttributes().put("height", height);   
			}		
		}
		
		if (debugMode != null) {
			if(isValueReference(debugMode)) {
			    ValueBinding debugModeBinding = application.createValueBinding(debugMode);
			    component.setValueBinding("debugMode", debugModeBinding);
			} else {
				component.getAttributes().put("debugMode", debugMode);   
			}		
		}
		
		// registerWithJS is set only by this tag. Like debugMode, UIChart turns it into 0 or 1
		// when rendering.
		if (registerWithJS != null) {
			if(isValueReference(registerWithJS)) {
			    ValueBinding registerWithJSBinding = application.createValueBinding(registerWithJS);
			    component.setValueBinding("registerWithJS", registerWithJSBinding);
			} else {
				component.getAttributes().put("registerWithJS", registerWithJS);   
			}		
		}
	}
	
	/**
	 * Return the component type of the chart component created by this tag.
	 */
	@Override
	public String getComponentType() {
		// This differs from the HTML tag's "HTMLChart", so each tag creates its own registered
		// component type. The value must match a registered type.
		return "Chart";
	}
	
	/**
	 * No separate renderer is used; the component renders itself.
	 */
	@Override
	public String getRendererType() {
		return null;
	}
	
}
