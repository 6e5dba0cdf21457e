<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows a scenario or campaign listing as an HTML table: one row an element, one column a field. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8"/>
	<xsl:template match="/*">
		<html>
			<head><title><xsl:value-of select="name()"/></title></head>
			<body>
				<h1>
					<xsl:value-of select="name()"/>
					<xsl:if test="@CampaignFileName"> of <xsl:value-of select="@CampaignTitle"/> (<xsl:value-of select="@CampaignFileName"/>)</xsl:if>
				</h1>
				<table border="1">
					<tr><xsl:for-each select="*[1]/*"><th><xsl:value-of select="name()"/></th></xsl:for-each></tr>
					<xsl:for-each select="*">
						<!-- scenarios by campaign order number, then file name; campaigns by title -->
						<xsl:sort select="CampaignOrderNumber" data-type="number"/>
						<xsl:sort select="self::Scenario/FileName | self::Campaign/Title"/>
						<tr>
							<xsl:for-each select="*">
								<td>
									<xsl:choose>
										<xsl:when test="name() = 'Picture' and string(.)"><img src="{.}"/></xsl:when>
										<xsl:when test="*"><xsl:for-each select="*"><xsl:value-of select="."/><br/></xsl:for-each></xsl:when>
										<xsl:otherwise><xsl:value-of select="."/></xsl:otherwise>
									</xsl:choose>
								</td>
							</xsl:for-each>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
