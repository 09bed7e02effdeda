<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://valteno.com/jsf" prefix="v" %>
<f:view>
<%-- No body, no xml and no url, an id that is no JavaScript identifier, a numeric height and an
     empty debugMode. --%>
<v:chart chartId="sales-2024.q1" filename="Pie.swf" width="300" height="#{300}" debugMode=""/>
</f:view>
