/*
 * Shared base for the connector's request operations. It reads named inputs from the params
 * DataSource, builds XML request bodies and include lists from them, sends requests through a
 * QboHttpClient, and turns HTTP failures and Fault responses into exceptions. To build a body, it
 * turns each underscore-separated column or property name into a path in a tree of ReportNode
 * objects. It then merges values into that tree with mergeNodes and mergeAggregate, strips '#'
 * instance suffixes, and writes indented XML with serializeNodes. initClient must run before
 * sendRequest, because httpClient starts out null.
 */
package ObteRa;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class QboBase {
    
    /**
     * Merge modes for mergeNodes. In MODE_INSERT, each run of same-named aggregate source elements
     * becomes merged copies of the matching destination node. In MODE_MATCH_ID, a source aggregate
     * is merged into the adjacent same-named destination entry whose first child has the same name
     * and value. It is inserted if that run ends before a match, and an ApiException is thrown if
     * the list ends first.
     */
    public static final int    MODE_INSERT       = 0;				
    public static final int    MODE_MATCH_ID     = 1;
    
    /**
     * Comma-separated, case-sensitive names that isAggregateEntity matches against. addPath flags
     * nodes with these names as aggregates, which changes how mergeNodes treats repeated elements.
     */
    protected static String aggregateEntityList = "Address,AppliedTo,CustomField,Email,Line,LinkedTxn,Offering,Phone,TaxLine,WebSite";
    

  public static final int TARGET_ELEMENT = 0;
  public static final int TARGET_ATTRIBUTE = 1;

  //Various helper globals
  public static final String PRODUCTION_BASE_URL = "https://quickbooks.api.intuit.com";
  public static final String SANDBOX_BASE_URL = "https://sandbox-quickbooks.api.intuit.com";
  public static final String MANAGE_URL = "https://qbo.sbfinance.intuit.com/manage";
  // The OAuth 1.0a sign-in hosts: request and access tokens, the page where the user authorizes a
  // request token, and renewing and revoking an access token.
  public static final String OAUTH_REQUEST_TOKEN_URL = "https://oauth.intuit.com/oauth/v1/get_request_token";
  public static final String OAUTH_ACCESS_TOKEN_URL = "https://oauth.intuit.com/oauth/v1/get_access_token";
  public static final String OAUTH_AUTHORIZE_URL = "https://appcenter.intuit.com/Connect/Begin";
  public static final String OAUTH_RECONNECT_URL = "https://appcenter.intuit.com/api/v1/connection/reconnect";
  public static final String OAUTH_DISCONNECT_URL = "https://appcenter.intuit.com/api/v1/connection/disconnect";
  

  /**
   * Named inputs for every operation. The methods here read token, secret_key, includecolumns,
   * entityname, objecttype and the parallel property, propertyvalue and propertytype arrays from
   * it.
   */
  protected DataSource params;
  /**
   * Stays null until initClient runs, and sendRequest calls it without a check.
   */
  protected QboHttpClient httpClient = null;
  /**
   * Shared parser that readXmlValue selects paths on; nothing in this class loads a document into
   * it.
   */
  protected XmlReader xmlParser = new XmlReader();
  
  public static String NAMESPACE_DECLARATION = 
      "<ns prefix=qb name=http://www.rssbus.com/ns?QuickBooksOps/v1/>";
  
  public static String AUTH_INPUTS =
      "<input name='user' desc='The user name to authenticate with. Either user/password or token/secret_key must be specified.' source='twitter_user'/>"
      + "<input name='password' style='password' desc='The password to authenticate with. Either user/password or token/secret_key must be specified.' source='twitter_password' />"
      + "<input name='token' desc='The XAuth Token. Get from Auth Ops. Either user/password or token/secret_key must be specified.'  source='twitter_token'/>"
      + "<input name='secret_key' desc='The XAuth Secret Key. Get from Auth Ops. Either user/password or token/secret_key must be specified.'  source='twitter_secretkey'/>"
      + "<input name='oauth_client_id' desc='The consumer key for your twitter app.'/>"
      + "<input name='oauth_client_secret' desc='The consumer secret key for your twitter app.'/>";
  
  public static String REALM_INPUTS = 
      "<input name='realmid' desc='The RealmId of the company file being used.' required='true' />"
      + "<input name='usesandbox' desc='A boolean indicating if you are using a sandbox account or not.' default='false' />"
      + "<input name='objectid#' desc='The Id of the object being used. This may be an array of objectid's if used with a SELECT statement.' />";
  
  public static String CONNECTION_INPUTS =
    "<input name='recordtofile' desc='A file to record all http traffic to.' /><input name=sslmode              desc='The SSL mode to use while connecting to your server.' default='NONE' values='NONE,IMPLICIT,EXPLICIT,AUTO' /><input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' /><input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' /><input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' /><input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' /><input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' /><input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' /><input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' /><input name='proxy_authtoken'   desc='The proxy authentication token.' /><input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/><input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' /><input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' /><input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' /><input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' /><input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/><input name=sslcert             desc='The SSL certificate to be accepted from the server. Any other certificate will be rejected. This can take the form of a full PEM certificate, the path to a file containing the certificate, the public key, the MD5 thunbprint or the SHA1 thumbprint. If not specified any valid certificate will be accepted.' def='TRUSTED'/><input name='logfile'           desc='The connector will log the exchange/transferred data to this file.'/><input name='verbosity'      desc='An integer describing the level of logging detail to use.'/><input name='collectionidname'     desc='The primary key name to use when outputting a nested collection.'/>";

  /**
   * includecolumns names may use '_' in place of '/' because buildIncludeTags swaps them back,
   * while buildSelectXml and buildXmlBody split the same names on '_' into element paths.
   */
  public static String QUERY_INPUTS =
    "<input name='cdcasof' desc='A datetime to retrieve only elements that have been created or updated via the Data Service since the specified time. This date does not apply to elements created or updated via QuickBooks Desktop since the time.'/><input name='includecolumns' desc='A comma separated list of the columns that should be included in the response. These fields are case sensitive, although _s may be used in place of /s.'/><input name='chunksize' desc='The maximum number of results per page.' default='500'/><input name='objecttype' desc='The type of object being requested.' values='IPPEntity, IPPTransaction, IPPLineItem'/>";


  
  /**
   * Both branches build the same client from params. With OAuth, token and secret_key are checked
   * afterwards, so a blank one throws ProcessingException after httpClient has already been
   * replaced.
   */
  protected void initClient(boolean useOAuth) throws ApiException {
	  if (useOAuth) {
		  String token = params.getStringValue("token"),
				  secretKey = params.getStringValue("secret_key");
		  httpClient = new QboHttpClient(params);
		  if (StringUtils.isBlank(token) || StringUtils.isBlank(secretKey)) {
			  throw new ProcessingException("A token/secret_key must be specified.");
		  }
	  } else
		  httpClient = new QboHttpClient(params);
  }

  
  /**
   * Always throws. The message is the numeric status from getStatusCode, plus the parsed fault
   * text when the request holds a non-blank error body. For the status line 'HTTP/1.1 400 Bad
   * Request' it reads 'status code: 400 - error message: ...'.
   */
  protected void throwHttpError(HttpRequest request) throws ApiException { 
	  String possibleErrorMessage = "";
	  if (request.getErrorMessage() != null) {
	      String errorMessage = request.getErrorMessage();
	      if (!StringUtils.isBlank(errorMessage))
	    	  possibleErrorMessage = " - error message: " + extractFaultMessage(errorMessage);
	  }
	  throw new ApiException("quickbooks:http_status",  "status code: " + 
		  getStatusCode(request) + possibleErrorMessage);
  }
  
  /**
   * Uses a fresh namespace-aware parser, so the shared xmlParser is left untouched. When both
   * Message and Detail exist, Detail is read second and wins. A parse failure keeps whatever was
   * found so far, so the result may be empty.
   */
  protected String extractFaultMessage(String xml) {
	  String message = "";
	  try {
			XmlReader parser = new XmlReader();
			parser.setHandler(null);
			parser.setNamespaceAware(true);
			parser.setIgnoreWhitespace(true);
		    parser.setXml(xml);
		    if (parser.hasPath("/IntuitResponse/Fault/Error/Message")) {
		    	parser.selectPath("/IntuitResponse/Fault/Error/Message");
		    	message = parser.getValue();
		    }
		    if (parser.hasPath("/IntuitResponse/Fault/Error/Detail")) {
		    	parser.selectPath("/IntuitResponse/Fault/Error/Detail");
		    	message = parser.getValue();
		    }
	  } catch (Exception ex) {
		  //Return whatever message was found so far
	  }
	  return message;
  }
  
  /**
   * UTF-8 is a charset every Java platform must support, so the empty-string fallback is not
   * expected to be reached.
   */
  protected String toUtf8String(byte[] bytes) {
	try {
		return new String(bytes, "UTF-8");
	} catch (UnsupportedEncodingException e) {
		return "";
	}
  }
  
  /**
   * Takes the second whitespace-separated token of the status line, so 'HTTP/1.1 404 Not Found'
   * gives 404. A null line, a line with fewer than two tokens, or any exception from the
   * conversion leaves the result at 0.
   */
  protected int getStatusCode(HttpRequest request) {
	  String statusString = request.getStatusLine();
	  int status = 0;
	  try {
	  	 StringTokenizer st = new StringTokenizer(statusString);
	     st.nextToken();
         status = StringUtils.toInt(st.nextToken());
	  } catch (Exception ex) {
		 //Fall-thru, 0
	  }
      return status;
  }
  
  /**
   * Any failure while selecting or reading the path becomes an empty string, so a missing element
   * and an empty one look the same to callers.
   */
  protected String readXmlValue(String path) {
	  try {
		  xmlParser.selectPath(path);
		  return xmlParser.getValue();
	  } catch (Exception ex) {
		 return "";
	  }
  }
  
  /**
   * Text from the first '#' onward is dropped only when '#' is not the first character, and the
   * rest must then equal a list entry exactly. 'Line#2' becomes 'Line' and matches, while 'line'
   * and '#Line' do not.
   */
  protected boolean isAggregateEntity(String column) {
	  if (column.indexOf("#") > 0)
		  column = column.substring(0, column.indexOf("#"));
	  boolean isAggregate = false;
	  String[] entities = aggregateEntityList.split(",");
	  for (int i=0; i < entities.length; i++)
		  if (column.equals(entities[i])) {
			  isAggregate = true;
			  break;
		  }
	  return isAggregate;
  }
  

	/**
	 * Blank input gives an empty string rather than an error. The 'Z' in the pattern is quoted, so
	 * it is literal text, not a zone produced by the formatter.
	 */
	protected  String formatDateTime(String inputDate) throws ApiException {
		if (StringUtils.isBlank(inputDate)) return "";
		DateFormatter dateFormatter = DateFormatter.parse(inputDate);
		return dateFormatter.format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	}
	
	/**
	 * Blank input gives an empty string; otherwise only the date part of the parsed value is kept.
	 */
	protected  String formatDate(String inputDate) throws ApiException {
		if (StringUtils.isBlank(inputDate)) return "";
		DateFormatter dateFormatter = DateFormatter.parse(inputDate);
		return dateFormatter.format("yyyy-MM-dd");
	}
	
  
	/**
	 * Emits one IncludeTagElements line per requested column, prefixed with entityName.
	 * Underscores become slashes first, and the column equal, ignoring case, to the entityname
	 * input plus 'id' is skipped. With entityName 'Customer', 'EmailAggregate' expands to five
	 * lines, from 'Customer/Email/Id' to 'Customer/Email/Tag'. Blank includecolumns gives an empty
	 * string.
	 */
	protected String buildIncludeTags(String entityName) throws ApiException {
		StringBuilder sb = new StringBuilder();
		if (!StringUtils.isBlank(params.getStringValue("includecolumns"))) {
			String[] columns = StringUtils.replaceAll(params.getStringValue("includecolumns"), "_", "/").split(",");
			for (int i=0; i < columns.length; i++) {
				//Skip out the entity key
				if (!columns[i].toLowerCase().equals(params.getStringValue("entityname").toLowerCase() + "id")) {
					// Nine is the length of 'Aggregate', so 'PhoneAggregate' becomes 'Phone'.
					if (columns[i].endsWith("Aggregate"))
						columns[i] = columns[i].substring(0, columns[i].length() - 9);
				
					// Only these six names expand to their fields. Other aggregates such as Line,
					// LinkedTxn or Offering fall through and are emitted as a single tag.
					if (columns[i].equals("Address") || columns[i].equals("CustomField") || columns[i].equals("Email") ||
							columns[i].equals("Phone") || columns[i].equals("TaxLine") || columns[i].equals("WebSite")) {
						String[] fieldsList = getEntityFieldNames(entityName, columns[i]).replace("_", "/").split(",");
						for (int j=0; j < fieldsList.length; j++)
							sb.append("  <IncludeTagElements>" + entityName + "/" + fieldsList[j] + "</IncludeTagElements>\r\n");
					}
					else if ((!params.getStringValue("objecttype").equals("IPPLineItem")) || (!columns[i].equals(entityName + "Id")))
						sb.append("  <IncludeTagElements>" + entityName + "/" + columns[i] + "</IncludeTagElements>\r\n");
				}
			}
		}
		return sb.toString();
	}
  
	/**
	 * Same as getFieldList with an empty prefix.
	 */
	protected String getEntityFieldNames(String tableName, String entityName) {
		return getFieldList(tableName, entityName, "");
	}
	
    /**
     * Returns a comma-separated list of underscore-separated column names for one aggregate, each
     * starting with prefix; tableName is not used. With prefix 'BillAddr_' and 'Address', the
     * sixteen names run from 'BillAddr_Address_Id' to 'BillAddr_Address_Tag'. Names with no case
     * here, such as Line or LinkedTxn, give an empty string.
     */
    protected String getFieldList(String tableName, String entityName, String prefix) {
		String fieldList = "";
		if (entityName.equals("Address")) {
			fieldList = prefix + "Address_Id," + prefix + "Address_Line1," + prefix + "Address_Line2," + 
				 prefix + "Address_Line3," + prefix + "Address_Line4," + prefix + "Address_Line5," +  
	             prefix + "Address_City," + prefix + "Address_Country," + prefix + "Address_CountryCode," +  
				 prefix + "Address_CountrySubDivisionCode," + prefix + "Address_PostalCode," + prefix + "Address_PostalCodeSuffix," +  
				 prefix + "Address_GeoCode," + prefix + "Address_DateLastVerified," + prefix + "Address_Default," +  
				 prefix + "Address_Tag";
		} else if (entityName.equals("CustomField")) {
			fieldList = prefix + "CustomField_DefinitionId," + prefix + "CustomField_Name";
		} else if (entityName.equals("Email")) {
			fieldList = prefix + "Email_Id," + prefix + "Email_Address," + prefix + "Email_DateLastVerified," + prefix + "Email_Default," + prefix + "Email_Tag";
		} else if (entityName.equals("Phone")) {
			fieldList = prefix + "Phone_Id," + prefix + "Phone_DeviceType," + prefix + "Phone_CountryCode," + 
					 prefix + "Phone_AreaCode," + prefix + "Phone_ExchangeCode," + prefix + "Phone_Extension," + 
					 prefix + "Phone_FreeFormNumber," + prefix + "Phone_PIN," + prefix + "Phone_DateLastVerified," + 
					 prefix + "Phone_Default," + prefix + "Phone_Tag";		
		} else if (entityName.equals("Offering")) {
			fieldList = prefix + "Offering_OfferingId," + prefix + "Offering_OfferingName," + prefix + "Offering_ActivationDate," + 
			     prefix + "Offering_TrialExpiryDate," + prefix + "Offering_CancelationDate," + prefix + "Offering_Seats," +
			     prefix + "Offering_SeatType";
		} else if (entityName.equals("TaxLine")) {
			fieldList = prefix + "TaxLine_Id," + prefix + "TaxLine_LineNum," + prefix + "TaxLine_Description," + 
				 prefix + "TaxLine_Amount," + prefix + "TaxLine_DetailType," + prefix + "TaxLine_CustomField_DefinitionId," + 
				 prefix + "TaxLine_CustomField_Name," + prefix + "TaxLine_TaxLineDetail_TaxRateRef," + 
				 prefix + "TaxLine_TaxLineDetail_PercentBased," + prefix + "TaxLine_TaxLineDetail_TaxPercent," + 
				 prefix + "TaxLine_TaxLineDetail_TaxInclusiveAmount," + prefix + "TaxLine_TaxLineDetail_OverrideDeltaAmount," + 
				 prefix + "TaxLine_TaxLineDetail_NetAmountTaxable";			
		} else if (entityName.equals("WebSite")) {
			fieldList = prefix + "WebSite_Id," + prefix + "WebSite_URI," + prefix + "WebSite_DateLastVerified," + prefix + "WebSite_Default," + prefix + "WebSite_Tag";
		}
		return fieldList;
	}
    
  
  /**
   * Deep copy of name, value, refName, refType, the aggregate flag and every child. Attributes and
   * kind are not copied, so the copy keeps whatever the constructor gives them.
   */
  private ReportNode copyNode(ReportNode input) {
	  ReportNode newNode = new ReportNode(input.name, input.value, input.refName, input.refType);
	  newNode.aggregate = input.aggregate;
	  for (int i=0; i < input.children.size(); i++) {
		  newNode.children.add(copyNode(input.children.elementAt(i)));
	  }
	  return newNode;
  }
  
  /**
   * Merges srce into dest by element name, recursing into matching children and attributes. A
   * source element with no same-named dest entry is appended as the same object, not a copy, so
   * later changes to it also show in dest.
   */
  private void mergeNodes(Vector<ReportNode> dest, Vector<ReportNode> srce,
		  int mode) throws ApiException {
	  boolean hasSameElement = false;
	  for (int i=0; i < srce.size(); i++) {
		  hasSameElement = false;
		  for (int j=0; j < dest.size(); j++) 
			  if (srce.elementAt(i).name.equals(dest.elementAt(j).name)) {
				  hasSameElement = true;
	              
				  //We need to check if we are dealing with an aggregate of the same type. We know this, as well as if we need
				  //to duplicate the dest, if dest contains an id value. If so, we lookup the new element if an existing id in dest exists.
				  //If not, we copy of dest, and insert into dest.
					  if ((srce.elementAt(i).children.size() <= 0 && srce.elementAt(i).attributes.size() <= 0) || (srce.elementAt(i).aggregate)) {
						  // A leaf, or an aggregate without children, overwrites the value and
						  // kind of the first same-named entry only.
						  if ((srce.elementAt(i).children.size() <= 0) || (!srce.elementAt(i).aggregate)) {
							  dest.elementAt(j).value = srce.elementAt(i).value;
							  dest.elementAt(j).kind = srce.elementAt(i).kind;
							  break;
						  } else {
							  // dest[j] acts as a template: each consecutive source element with
							  // its name gets a merged copy inserted at j, and j++ keeps j on the
							  // template as it shifts right. Source [Line a, Line b, Name] merged
							  // into dest [Line] gives [Line a', Line b', Line].
							  if (mode == MODE_INSERT) {
								  ReportNode currentNode = srce.elementAt(i);
							      while (currentNode.name.equals(dest.elementAt(j).name)) {
							    	  ReportNode newNode = copyNode(dest.elementAt(j)); 		      
								      //Now add all children to newNode
								      mergeNodes(newNode.children, currentNode.children, mode);
								      dest.add(j++, newNode);           
								      if ((i+1) < srce.size()) {
								    	  i = i + 1;
								    	  currentNode = srce.elementAt(i);
								      } else {
								    	  // When the source ends inside the run, setting j past
								    	  // the end also stops the inner loop.
								    	  j = dest.size();
								    	  break;
								      }
							      }
							      // The source element after the run of aggregates is handled by
							      // the next pass of the outer loop.
							      if (j < dest.size()) {
							    	  // i already points at the first differently named source
							    	  // element, so without this decrement the outer loop's i++
							    	  // would skip it.
							    	  i--;
							    	  break;
							      }
							  } else if (mode == MODE_MATCH_ID) {
								  // The first child of the source aggregate is taken as its id, so
								  // this aggregate and each same-named dest entry need at least
								  // one child, or get(0) throws.
								  ReportNode currentNode = srce.elementAt(i);
								  ReportNode idNode = currentNode.children.get(0);
								  String idColumn = idNode.name, idValue = idNode.value; 
								  boolean found = false;
								   while (currentNode.name.equals(dest.elementAt(j).name)) {
									   	Vector<ReportNode> children = dest.elementAt(j).children;
								    	ReportNode firstChild = children.get(0);
								    	// Both the id element's name and its value must match. A
								    	// match merges children recursively and pushes j past the
								    	// end to stop scanning.
								    	if (idColumn.equals(firstChild.name) && idValue.equals(firstChild.value)) {
											mergeNodes(dest.elementAt(j).children, srce.elementAt(i).children, mode);
											found = true;
											j = dest.size();
											break;
								    	 } else {
									      // Reaching the end of dest without a match throws
									      // ApiException. A differently named entry ends the loop
									      // first instead, and the source node is inserted at that
									      // position.
									      if ((j+1) < dest.size()) {
									    	  j = j + 1;
									      } else
											throw new ApiException("500", "Unable to match Id " + idValue + " with an existing Id in QuickBooks!");
								    	 }
			
								   }
								   if (!found)
									   dest.insertElementAt(currentNode, j++);
							  }
						  }
					  } else {
						  // A container element: its children and attributes merge recursively.
						  // Its own value is then copied only for kind 'reference', or when it has
						  // no kind but a non-blank value.
						  mergeNodes(dest.elementAt(j).children, srce.elementAt(i).children, mode);
						  mergeNodes(dest.elementAt(j).attributes, srce.elementAt(i).attributes, mode);
						  if (srce.elementAt(i).kind.equals("reference")) {
							  dest.elementAt(j).value = srce.elementAt(i).value;
							  dest.elementAt(j).kind = srce.elementAt(i).kind;
							  break;
						  } else if (StringUtils.isBlank(srce.elementAt(i).kind) && !StringUtils.isBlank(srce.elementAt(i).value)) {
							  dest.elementAt(j).value = srce.elementAt(i).value;
						  }
						  break;
					  }
			  }
			  //Add elements from srce, not in dest to dest
			  if (!hasSameElement) dest.add(srce.elementAt(i));
		  }
	  }
 
  /**
   * addPath finds nodes by exact name, so 'Line#1' and 'Line#2' stay separate nodes until this
   * point, where both become elements named 'Line'. Names are rewritten depth-first through
   * children; attribute names are not touched.
   */
  private void stripHashSuffixes(Vector<ReportNode> nodes) {
	  for (int i=0; i < nodes.size(); i++) {
		  ReportNode node = nodes.elementAt(i);
		  stripHashSuffixes(node.children);
		  if (node.name.indexOf("#") > 0)
			  node.name = node.name.substring(0, node.name.indexOf("#"));
	  }
  }
  
  /**
   * Walks path from the top, reusing the last node at each level whose name equals the segment and
   * creating one otherwise. Each created node gets its aggregate flag from isAggregateEntity and
   * the given kind, which applies to every node made on the way, not just the leaf. value is set
   * on the last node only.
   */
  private void addPath(Vector<ReportNode> nodes, String[] path, String value, String kind) {
      ReportNode node = new ReportNode();
      for (int i=0; i < path.length; i++) {
          node = new ReportNode();
          for (int j=0; j < nodes.size(); j++) {
              if (path[i].equals(nodes.elementAt(j).name))
                  node = nodes.elementAt(j);
          }

          if (StringUtils.isBlank(node.name)) {
              node = new ReportNode();
              node.name = path[i];
              node.aggregate = isAggregateEntity(path[i]);
              node.kind = kind;
              nodes.add(node);
          }
          // With kind 'attr', the step before the last descends into attributes, so the path
          // ['CurrencyRef','name'] makes name an attribute of CurrencyRef.
          if (kind.equals("attr") && (i == path.length - 2))
        	  nodes = node.attributes;
          else
              nodes = node.children;
      }
      node.value = value;
  }
 
   
  
  /**
   * Builds XML in three layers. First comes the includecolumns skeleton, then the parser's data
   * merged with MODE_INSERT, then the property entries merged by id with MODE_MATCH_ID. The result
   * is written with a four-space base indent.
   */
  protected String buildSelectXml(ReportParser parser) throws ApiException {
      StringBuilder sb = new StringBuilder();
      String[] fieldNames = StringUtils.split(params.getStringValue("includecolumns"), ",");
		StringBuilder tempBuffer = new StringBuilder();
		for (int i=0; i < fieldNames.length; i++) {
			// An 'XAggregate' column expands to all its fields. 'BillAddr_AddressAggregate' splits
			// at the last '_' into prefix 'BillAddr_' and table 'Address', giving
			// 'BillAddr_Address_Id,...'. The rejoined text is then split again, so every field
			// becomes its own column.
			if (fieldNames[i].endsWith("Aggregate")) {
				String tableName = fieldNames[i].substring(0, fieldNames[i].indexOf("Aggregate"));
				String prefix = "";
				if (tableName.indexOf("_") > 0) {
					prefix = tableName.substring(0, tableName.lastIndexOf("_") + 1);
					tableName = tableName.substring(tableName.lastIndexOf("_") + 1, tableName.length());
				}
				fieldNames[i] = getFieldList(params.getStringValue("entityname"), tableName, prefix);
			}
			tempBuffer.append(fieldNames[i] + ",");
		}
		
		String[] columns = StringUtils.split(tempBuffer.toString(), ",");
		Vector<ReportNode> nodes = new Vector<ReportNode>();
		
		//Then go through the include columns
		for (int i=0; i < columns.length; i++) {
			addPath(nodes, StringUtils.split(columns[i], "_"), "", "");
		}
		mergeNodes(nodes, parser.parse(), MODE_INSERT);




      //Now go through the new list
      String property, propertyValue, propertyType, value;
      Vector<ReportNode> whereNodes = new Vector<ReportNode>();
      
      // getIntValue("property") serves as the entry count, and property, propertyvalue and
      // propertytype are read at the same index.
      for (int i=0; i < params.getIntValue("property"); i++) {
          //Add our new node...
          property = params.getStringValueAt("property", i);
          propertyValue = params.getStringValueAt("propertyvalue", i);
          propertyType = params.getStringValueAt("propertytype", i);
          
          // An aggregate value is XML with <Row> elements. Each Row is renamed to the property
          // name, and the whole is wrapped in <Root> so it parses as one document.
          if (propertyType.toUpperCase().equals("AGGREGATE")) {
        	  if (property.indexOf("Aggregate") > 0) 
        		  property = property.substring(0, property.indexOf("Aggregate"));
        	  value = propertyValue.replace("<Row>", "<" + property + ">").replace("</Row>", "</" + property + ">");
        		  value = "<Root>" + value + "</Root>";
              int idx = -1;
              // Keeps only the last top-level node with this name. Removing the earlier one moves
              // the current node down a slot, and j-- keeps the scan on it.
              for (int j=0; j < nodes.size(); j++) 
        		  if (nodes.elementAt(j).name.equals(property)) {
        			  if (idx > -1){
                    	  nodes.removeElementAt(idx);
                    	  j--;
            		  }
        			  idx = j;
        		  }
        	  // The kept node is emptied before mergeAggregate replaces it with the parsed rows.
        	  if (idx > -1) {
        		  //Delete non arrays
        		  ReportNode toDelete = nodes.elementAt(idx);
        		  toDelete.children.clear();
        		  toDelete.value = "";
        	  }
        	  ReportParser reportParser = new ReportParser(params);
        	  reportParser.addNode("", "Root", value);
        	  mergeAggregate(nodes, reportParser.parse(), property);
          }
          else
              value = propertyValue;

          // Rebuilds the name up to the first '#'. For each aggregate segment it appends the text
          // from '#' onward and adds an empty 'aggregate' path, so that instance exists in
          // whereNodes. 'Line#2_Amount' gives segments ['Line'] and the path ['Line#2','Amount'].
          // If no segment is an aggregate, everything from '#' onward is dropped.
          if (property.indexOf("#") > 0) {
        	  String[] tables = StringUtils.split(property.substring(0, property.indexOf("#")), "_");
        	  String propName = "";
        	  for (int x=0; x < tables.length; x++) {
                	  if (x > 0) propName += "_";
        		      propName += tables[x];
        	    	  if (isAggregateEntity(tables[x])){
        	    		  propName += property.substring(property.indexOf("#"));
        	    		  addPath(whereNodes, propName.split("_"), "", "aggregate");
        	    	  }
              }
        	  property = propName;
          }
          // Aggregate properties were already merged into nodes above, so only the other types go
          // into whereNodes.
          if (!propertyType.toUpperCase().equals("AGGREGATE"))
        	  addPath(whereNodes, property.split("_"), value, propertyType);
      }

      //Strip out any #. We don't want to output these.
      stripHashSuffixes(whereNodes);

      //Move our list into the nodes vector
      mergeNodes(nodes, whereNodes, MODE_MATCH_ID);

      //Now loop through all nodes
      sb.append(serializeNodes(nodes, "    "));
      
      return sb.toString();
  }


  /**
   * Builds XML from the includecolumns skeleton plus the property entries, merged with
   * MODE_INSERT. Unlike buildSelectXml, there is no parsed base data, and a column containing '.'
   * becomes an attribute path.
   */
  protected String buildXmlBody() throws ApiException {
    StringBuilder sb = new StringBuilder();

    String[] fieldNames = StringUtils.split(params.getStringValue("includecolumns"), ",");
	StringBuilder tempBuffer = new StringBuilder();
	for (int i=0; i < fieldNames.length; i++) {
		// Same Aggregate column expansion as in buildSelectXml.
		if (fieldNames[i].endsWith("Aggregate")) {
			String tableName = fieldNames[i].substring(0, fieldNames[i].indexOf("Aggregate"));
			String prefix = "";
			if (tableName.indexOf("_") > 0) {
				prefix = tableName.substring(0, tableName.lastIndexOf("_") + 1);
				tableName = tableName.substring(tableName.lastIndexOf("_") + 1, tableName.length());
			}
			fieldNames[i] = getFieldList(params.getStringValue("entityname"), tableName, prefix);
		}
		tempBuffer.append(fieldNames[i] + ",");
	}
	
	String[] columns = StringUtils.split(tempBuffer.toString(), ",");
	Vector<ReportNode> nodes = new Vector<ReportNode>();
	
	//Then go through the include columns
	for (int i=0; i < columns.length; i++) {
		String kind = "";
		// 'CurrencyRef.name' becomes 'CurrencyRef_name' with kind 'attr', so addPath stores name
		// among CurrencyRef's attributes.
		if (columns[i].contains(".")) {
			kind = "attr";
			columns[i] = columns[i].replace(".", "_");
		}
		addPath(nodes, StringUtils.split(columns[i], "_"), "", kind);
	}
	Vector<ReportNode> whereNodes = new Vector<ReportNode>();

    //Now go through the new list
    String property, propertyValue, propertyType;
    for (int i=0; i < params.getIntValue("property"); i++) {
        //Add our new node...
        property = params.getStringValueAt("property", i);
        propertyValue = params.getStringValueAt("propertyvalue", i);
        propertyType = params.getStringValueAt("propertytype", i);
        // A GUID value keeps only the text before the first '|', and only when '|' is neither
        // first nor last. '12|abc' gives '12', while '|12' and '12|' are left unchanged.
        if (propertyType.toUpperCase().equals("GUID")) {
        	if (propertyValue.indexOf("|") > 0 && !propertyValue.endsWith("|"))
        		propertyValue = propertyValue.substring(0, propertyValue.indexOf("|"));
        } else if (propertyType.toUpperCase().equals("AGGREGATE")) {
      	  // Same Row renaming and Root wrapping as in buildSelectXml, here without removing
      	  // duplicate top-level nodes first.
      	  if (property.indexOf("Aggregate") > 0) 
      		  property = property.substring(0, property.indexOf("Aggregate"));
    	  propertyValue = propertyValue.replace("<Row>", "<" + property + ">").replace("</Row>", "</" + property + ">");
    	  propertyValue = "<Root>" + propertyValue + "</Root>";
      	  ReportParser parser = new ReportParser(params);
      	  parser.addNode("", "Root", propertyValue);     	  
           mergeAggregate(nodes, parser.parse(), property);
    	}
        
        // Same '#' name rebuilding as in buildSelectXml.
        if (property.indexOf("#") > 0) {
        	String[] tables = StringUtils.split(property.substring(0, property.indexOf("#")), "_");
        	String propName = "";
        	for (int x=0; x < tables.length; x++) {
              	  if (x > 0) propName += "_";
      		      propName += tables[x];
        	    	  if (isAggregateEntity(tables[x])){
        	    		  propName += property.substring(property.indexOf("#"));
        	    		  addPath(whereNodes, propName.split("_"), "", "aggregate");
        	    	  } 
            }
       	    property = propName;
        }
        if (!propertyType.toUpperCase().equals("AGGREGATE"))
        	addPath(whereNodes, property.split("_"), propertyValue, propertyType);
    }
    
	//Strip out any #. We don't want to output these.
	stripHashSuffixes(whereNodes);
      
    //Move our list into the nodes vector
    mergeNodes(nodes, whereNodes, MODE_INSERT);

    //Now loop through all nodes
    sb.append(serializeNodes(nodes, "    "));
   return sb.toString();
  }
  

  //Recursively serialize the nodes into XML
  private String serializeNodes(Vector<ReportNode> nodes, String indent) {
	  StringBuilder output = new StringBuilder();
	  // Each node gives an opening tag with all its attributes, blank ones included. It then
	  // writes either its escaped value or its children at two more spaces of indent, so a node
	  // with a value never writes its children.
	  for (int i=0; i < nodes.size(); i++) {
		  StringBuilder temp = new StringBuilder();
		  ReportNode root = nodes.elementAt(i);
		  boolean hasAttrValue = false;
		  // A node with a blank name writes only its content, without tags.
		  if (!StringUtils.isBlank(root.name)) {
			 temp.append(indent + "<" + root.name);
			 for (int j=0; j < root.attributes.size(); j++) {
				 ReportNode attr = root.attributes.elementAt(j);
				 temp.append(" " + attr.name + "=\"" + StringUtils.escapeXml(attr.value) + "\"");
				 if (!StringUtils.isBlank(attr.value))
					 hasAttrValue = true;
			 }
		     temp.append(">");
		  }
		  // A CurrencyRef with attribute name='' and value 'USD' at indent four spaces writes '
		  // <CurrencyRef name="">USD</CurrencyRef>' followed by a line break.
		  if (!StringUtils.isBlank(root.value))
		      temp.append(StringUtils.escapeXml(root.value));
		  else {
			  // A node with no value, no child output and no non-blank attribute is dropped
			  // entirely, so unfilled skeleton columns leave no tags.
			  String childoutput =  serializeNodes(root.children, indent + "  ");
			  if (!StringUtils.isBlank(childoutput))
				  temp.append("\r\n" + childoutput + indent);
			  else if (!hasAttrValue)
				  temp = new StringBuilder();
		  }
		  if ((!StringUtils.isBlank(root.name)) && (temp.length() > 0))
		     temp.append("</" + root.name + ">\r\n");
		  output.append(temp);
	  }
	  return output.toString();
  }

  /**
   * DATE values are reformatted to yyyy-MM-dd, and the input is kept unchanged when parsing fails.
   * AGGREGATE values are unwrapped and their Row tags renamed. Any other type returns the value as
   * given.
   */
  protected  String convertValue(String propertyName, String propertyValue, String propertyType) {
	
	  if (propertyType.toUpperCase().equals("DATE")) {
          try {
				DateFormatter formatter = DateFormatter.parse(propertyValue);
				propertyValue = formatter.format("yyyy-MM-dd");
			} catch (Exception ex) {	
				//Do not format, use as-is
	      }
	  } else if (propertyType.toUpperCase().equals("AGGREGATE")) {
		  //Check for when there are multiple aggregates of the same type
		  int idx = propertyName.indexOf("#");
		  // For 'LineAggregate#1' and '<LineAggregate><Row>x</Row></LineAggregate>', the name
		  // becomes 'LineAggregate' and the text between the first opening and first closing tag
		  // is '<Row>x</Row>'. With 'Aggregate' removed from the name, the result is
		  // '<Line>x</Line>'.
		  if (idx > -1)
			propertyName = propertyName.substring(0, idx);
		
		  //If the value is wrapped in the tags of this table, we should unwrap it
		  int start = propertyValue.indexOf("<" + propertyName + ">");
		  int end = propertyValue.indexOf("</" + propertyName + ">");
		  if (start > -1 && end > -1)
			  propertyValue = propertyValue.substring(start + propertyName.length() + 2, end);
		  
		  String tempName = StringUtils.replaceAll(propertyName, "Aggregate", "");
		  propertyValue = StringUtils.replaceAll(propertyValue, "<Row>", "<" + tempName + ">");
		  propertyValue = StringUtils.replaceAll(propertyValue, "</Row>", "</" + tempName + ">");
	  }
	  return propertyValue;
  }
  
  /**
   * Replaces the node named by propName with the parsed rows. propName splits at its first '_':
   * the head must name a node at this level, and the rest is resolved recursively inside that
   * node's children. That recursion uses the children of the last parsed node with the same head.
   * Any level without a match throws ProcessingException.
   */
  private void mergeAggregate(Vector<ReportNode> nodes, Vector<ReportNode> parsedNodes, String propName) throws ApiException{
	  boolean matchFound = false;
	  Vector<ReportNode> destChildren = null, srceChildren = null;
	  String fieldName, newPropName;
	  if (propName.indexOf("_") > 0) {
		  fieldName = propName.substring(0, propName.indexOf("_"));
		  newPropName = propName.substring(propName.indexOf("_") + 1, propName.length());
	  }
	  else {
		  fieldName = propName;
		  newPropName = "";
	  }
	  
	  //First lets loop over the nodes
	  int i = 0;
	  while (i < nodes.size()) {
	    ReportNode currentNode = nodes.elementAt(i);
	    if (fieldName.equals(currentNode.name)) {
	    	matchFound = true;
	    	// At the final level, the first matching node is removed and every parsed node is
	    	// inserted in order at its place.
	    	if (newPropName.equals("")) {
	    		nodes.removeElementAt(i);
	    		for (int j=0; j < parsedNodes.size(); j++)
	    			nodes.add(i++, parsedNodes.elementAt(j));
	    	} else
	    		destChildren = currentNode.children;
	    	break;
	    } else
	    	i++;
	  }
	  
	  //If we match, now loop over the second set
	  if (!newPropName.equals("") && matchFound) {
		  matchFound = false;
		  for (int j=0; j < parsedNodes.size(); j++) {
			  ReportNode currentNode = parsedNodes.elementAt(j);
			  if (fieldName.equals(currentNode.name))
				  srceChildren = currentNode.children;
		  }
	  }
	  if ((destChildren != null) && (srceChildren != null)) {
		  matchFound = true;
		  mergeAggregate(destChildren, srceChildren, newPropName);
	  }
	  if (!matchFound) {
		  throw new ProcessingException("Unable to recognize Aggregate column. Please verify that the scheme fits the QuickBooks Online model.");
	  }
  }
  
  /**
   * Sends through httpClient. A failed send with a non-blank error body is reported through
   * throwHttpError with the status and fault text. Other failures become a ProcessingException
   * carrying the stack trace as text.
   */
  protected String sendRequest(HttpRequest request, String method, String remoteUrl, 
		  Hashtable args, String input, String binaryUpload) throws ApiException {
	    String response = "";
	    try {
	    	response = httpClient.send(request, method, remoteUrl, args, input, binaryUpload);
	    } catch (Exception ex) {
	    	if (request.getErrorMessage() != null && request.getErrorMessage().length() > 0)
	    		throwHttpError(request);
		  else
		    	throw new ProcessingException(StringUtils.stackTraceOf(ex));
	    }
	    
		//A response may carry a Fault element instead of failing; surface its message
		if (response.indexOf("><Fault") > -1) {
			String message = extractFaultMessage(response);
			if (!StringUtils.isBlank(message)) throw new ProcessingException(message);
		}
		
	    return response;

  }


/**
 * Returns -1; as a protected, non-final method it can be overridden in subclasses.
 */
protected int getDefaultLimit() {
	return -1;
}

  
}
