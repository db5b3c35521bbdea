/*
 * Runs one QuickBooks retrieve against either the entitlements endpoint or the company query
 * endpoint, chosen by the entityname input, then turns the response into output rows. execute
 * stores the inputs in the shared params field, opens an HttpRequest and hands it to runQuery.
 * runQuery builds the URL and arguments, sends a GET, and then either pushes entitlements directly
 * or runs QueryResponseParser. For a count query with no pushed rows, it writes the total back
 * into params. getInfo builds the static XML description of the accepted inputs and outputs.
 */
package ObteRa;

import java.util.Hashtable;

public class GetObjectOperation extends QboBase implements Operation {

  /**
   * params must be assigned before runQuery, because runQuery and the inherited helpers read
   * inputs through this field.
   */
  public void execute(DataSource params) throws ApiException {

    this.params = params;
    HttpRequest conn = new HttpRequest(params.getRootNode());

    try {
      runQuery(conn);
    } catch (Exception e) {
      // Every failure, including an ApiException raised in runQuery, comes out as an
      // OperationException built from the original message.
      throw new OperationException(StringUtils.getErrorMessage(e));
    } finally {
      // The connection is closed in finally, so it is released on success and on failure alike.
      if (!conn.isClosed())
        conn.close();
    }

  }

  private void runQuery(HttpRequest conn) throws ApiException {
    // Client setup has to run before sendRequest uses the connection.
    initClient(true);

    String url;
    String resultRoot = "/IntuitResponse/QueryResponse";
    Hashtable<String, String> args = new Hashtable<String, String>();
    // Decides after the request whether the response goes to EntityPusher or to the query parser.
    boolean isEntitlement = false;
    // Stays empty on the entitlement path; the count check below runs only on the query path.
    String query="";

    String entityName = this.params.getStringValue("entityname");
    // The match is exact and case-sensitive, so "entitlement" falls through to the query endpoint.
    if (entityName.equals("Entitlement")) {
      resultRoot = "/EntitlementsResponse";
      url = MANAGE_URL + "/entitlements/v3/" + StringUtils.urlEncode(this.params
          .getStringValue("realmid"));
      isEntitlement = true;

      // An enabled sandbox flag aborts here, before any request is sent.
      if (!StringUtils.isEmpty(params.getStringValue("usesandbox"))
          && StringUtils.toBoolean(this.params.getStringValue("usesandbox"),
              false))
        throw new ApiException("500",
            "Entitlements are only available to production accounts.");

    } else {
      url = PRODUCTION_BASE_URL;

      // Production stays the default when usesandbox is empty or does not convert to true.
      if (!StringUtils.isEmpty(this.params.getStringValue("usesandbox"))
          && StringUtils.toBoolean(this.params.getStringValue("usesandbox"),
              false))
        url = SANDBOX_BASE_URL;
    url += "/v3/company/"
        + StringUtils.urlEncode(this.params.getStringValue("realmid"))
        + "/query";

      // Percent-encoding turns "(" into "%28". For example, "SELECT COUNT(*) FROM Invoice" becomes
      // text containing "COUNT%28", which is what the count check below looks for after
      // lowercasing.
      query=AuthHeaderBuilder.percentEncode(this.params
          .getStringValue("query"));
      args.put("query", query);
      // Sent together with the query through the same argument table on every query request.
      args.put("minorversion", "4");
    }

    // On the entitlement path the argument table is empty, so only the realm in the URL identifies
    // the request.
    String responseString = this.sendRequest(conn, "GET",
        url, args,
        this.params.getStringValue("qbedition"), "");
    
    // Built on both paths, but it is used only for query responses.
    QueryResponseParser parser = new QueryResponseParser(this.params);
    
    if (!StringUtils.isEmpty(params.getStringValue("pushonaggregate")))
    	parser.setLineElement(params.getStringValue("pushonaggregate"));
    
    if (!StringUtils.isEmpty(params.getStringValue("linekey")))
    	parser.setLineFilterElement(params.getStringValue("linekey"));

    // Entitlements are pushed from the path /EntitlementsResponse/Entitlement, so pushonaggregate
    // and linekey have no effect here.
    if (isEntitlement)
      new EntityPusher(this.params).push(responseString, resultRoot + "/" + entityName);
    else {
      parser.parseResponse(resultRoot, entityName, responseString);
      
      // A count query that pushed no rows reports the total as a single value.
      if (!parser.isComplete())
        if (query.toLowerCase().contains("count%28")) {
          // The total is stored as a string and committed, so it becomes visible as the count
          // output.
          this.params.setStringValue("count", parser.getTotalCount() + "");
          this.params.commitChanges();
        }
    }
  }

  /**
   * Returns fixed text: the inputs declared by the shared constants, then the operation-specific
   * inputs, then a wildcard output.
   */
  public String getInfo() {
    StringBuffer info = new StringBuffer();

    info.append("<rsb:info "
        + "desc='Performs retrieve operations against QuickBooks. May be used to retrieve a specific object or several objects based on filter inputs.'>");

    info.append(NAMESPACE_DECLARATION);

    info.append(AUTH_INPUTS);

    // --------------------------------------
    //
    // INPUTS
    //
    info.append(REALM_INPUTS);

    info.append(QUERY_INPUTS);

    info.append(CONNECTION_INPUTS);

    // Marked required because runQuery calls equals on this value without a null check.
    info.append("<rsb:input  name=entityname        "
        + "desc='The name of the object in QuickBooks. Casing does matter.' "
        + "required=true />");

    info.append("<rsb:input  name=urlentity         "
        + "desc='An alternative entity to use in the url if the entityname does not match the entity used in the url. "
        + "For example, you use Terms in the url but the response entity is SalesTerms.' />");

    info.append("<rsb:input  name=queryobject       "
        + "desc='The name of the query object if it does not match the entityname. For instance, TermsQuery is used to request "
        + "SalesTerms entities.' />");

    info.append("<rsb:input  name=page              "
        + "desc='The page number to begin returning results on.' />");

    info.append("<rsb:input  name=sort              "
        + "desc='How to sort the results. Only used for QuickBooks Online.' />");
    
    info.append("<rsb:input  name=pushonaggregate        "
            + "desc='The name of an aggregate element to push on. Useful for making pushes at the pushing LineItem level.'/>");

    info.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");

    info.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");

    info.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");

    // --------------------------------------
    //
    // OUTPUTS
    //
    info.append("<output name='*' desc='*'/>");

    // Closes the rsb:info element opened at the start.
    info.append("</rsb:info>");

    return info.toString();
  }
}
