<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<%@ taglib uri="http://valteno.com/jsf" prefix="v" %>
<html>
<head>
<title>Valteno JSF chart tags</title>
<script type="text/javascript" src="stubs/ValteNo.js"></script>
</head>
<body>
<f:view>
<h:form id="charts">
<%-- The chart XML in the tag's body. --%>
<v:chart chartId="bodyChart" filename="Column3D.swf" width="600" height="300" debugMode="true" registerWithJS="true">
  <chart caption='Sales "Q1"'>
    <set label='Jan' value='10'/>
  </chart>
</v:chart>
<%-- The chart XML read from a URL. --%>
<v:chart chartId="urlChart" filename="Line.swf" width="400" height="250" url="data/sales.xml"/>
<%-- The chart XML in the xml attribute. --%>
<v:chart chartId="xmlChart" filename="Pie.swf" width="300" height="300" xml="<chart><set value='1'/></chart>"/>
<%-- Values from the request, read on every render: index.jsf?file=Bar.swf&debug=TRUE&xml=<chart/> --%>
<v:chart chartId="paramChart" filename="#{param.file}" width="400" height="200" debugMode="#{param.debug}" registerWithJS="yes">#{param.xml}</v:chart>
<%-- The tag whose XML comes from its body, rendered through component type HTMLChart. --%>
<v:chartHTML chartId="htmlChart" filename="Bar2D.swf" width="500" height="200">
  <chart><set label='Feb' value='20'/></chart>
</v:chartHTML>
<h:commandButton id="refresh" value="Refresh"/>
</h:form>
</f:view>
</body>
</html>
