/*
 * Stand-in for the chart maker's ValteNo client script and its Flash renderer, which can't be had here.
 * It draws no chart: render() writes into the chart's div, as plain text, what the page handed it,
 * so a person sees the page's data reach the chart.
 */
function ValteNo(filename, chartId, width, height, debugMode, registerWithJS) {
	this.filename = filename;
	this.chartId = chartId;
	this.width = width;
	this.height = height;
	this.debugMode = debugMode;
	this.registerWithJS = registerWithJS;
}

ValteNo.prototype.setDataXML = function (xml) {
	this.data = "XML: " + xml;
};

ValteNo.prototype.setDataURL = function (url) {
	this.data = "data URL: " + url;
};

ValteNo.prototype.render = function (divId) {
	document.getElementById(divId).textContent = "Chart " + this.chartId + " from " + this.filename +
		", " + this.width + "x" + this.height + ", debugMode " + this.debugMode +
		", registerWithJS " + this.registerWithJS + ", " + this.data;
};
