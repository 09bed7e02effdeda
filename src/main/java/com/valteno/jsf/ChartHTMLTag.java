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
 * The ChartHTMLTag class represents a real tag that can be added to 
 * a JSP page to show the interactive flash charts, taking the chart XML from the tag body.
 * The attribute list of this tag is {@link #getChartId() chartId}, {@link #getFilename() filename}, {@link #getXml() xml}, {@link #getUrl() url}, 
 * {@link #getWidth() width}, {@link #getHeight() height} and {@link #getDebugMode() debugMode}.
 */
public class ChartHTMLTag extends UIComponentBodyTag {
	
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
	private UIComponent componentInstance = null;
	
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
		// When the tag has no body, the container supplies no body content, and the component
		// keeps whatever xml it already had.
		if (bc != null){
			String body = bc.getString();
			FacesContext context = FacesContext.getCurrentInstance();
			// findComponent returns the component this tag created or located, so the body XML is
			// stored on the same component that setProperties filled in, which also took the xml
			// attribute, if the tag has one; a body sets xml again here.
			componentInstance = super.findComponent(context);
			// A body such as an expression becomes a binding that is evaluated when the chart
			// renders; any other text is stored once as a fixed attribute.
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
	    // SKIP_BODY stops after one pass, so the body is read exactly once.
	    return Tag.SKIP_BODY;
	}
	
	/**
	 * Set the properties on the component.
	 * @param component with invoke properties
	 */
	@Override
	protected void setProperties(UIComponent component) {
		// The base tag's own properties are applied first, then the chart attributes.
		super.setProperties(component);
		FacesContext context = FacesContext.getCurrentInstance();
		Application application = context.getApplication();
		// A null field means the attribute was not given on the tag, and the component is left
		// unchanged for that name. An expression becomes a binding that is re-evaluated on every
		// render; any other text is stored as a literal.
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
	}
	
	/**
	 * Return the component type of the chart component created by this tag.
	 */
	@Override
	public String getComponentType() {
		// This must match a component type registered with the application, because the JSF
		// runtime creates the component from this name and fails for an unknown type.
		return "HTMLChart";
	}
	
	/**
	 * No separate renderer is used; the component renders itself.
	 */
	@Override
	public String getRendererType() {
		return null;
	}
	
}
