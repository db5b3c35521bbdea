/*
 * Fetches a QuickBooks report and emits it either as data rows or as column metadata. execute
 * stores the data source in the params field, opens an HttpRequest and hands it to runReport,
 * closing the request on every path. runReport turns non-empty inputs into percent-encoded query
 * arguments, picks the production or sandbox base URL, sends a GET and parses the reply into
 * report nodes. Depending on PushType it walks the third parsed node with the recursive
 * writeRowValues, committing one record per row, or the second node with the recursive
 * collectColumns, committing the names and types once. describeXml separately returns a fixed
 * description of the accepted inputs.
 */
package ObteRa;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Retrieve of QuickBooks records. This may be used to get a 
 * specific object or to query several records based on 
 * supplied inputs.
 *
 */
public class QuickBooksReportRetrieve extends QboBase implements Operation {
	/**
	 * params is assigned before runReport runs, because runReport reads every input from it. Any
	 * exception from runReport, including an ApiException, is rethrown as an OperationException
	 * built only from the StringUtils.getErrorMessage text, so the original exception is not
	 * passed on as a cause.
	 */
	public void execute(DataSource ds) throws ApiException {
		params = ds;
		// The request is created outside the try so that the finally block can reach it on both
		// the success and the failure path.
		HttpRequest request = new HttpRequest(params.getRootNode());
		
		try {
			runReport(request);
		} catch (Exception e) {
			throw new OperationException(StringUtils.getErrorMessage(e));
		} finally {
			// Closing only while still open keeps the finally block from closing the request a
			// second time if it was already closed earlier.
			if (!request.isClosed()) {
				request.close();
			}
		}
	}

	/**
	 * Retrieves the report and pushes either its rows or its column metadata.
	 * @param request
	 * @throws ApiException
	 */
	private void runReport(HttpRequest request) throws ApiException {
		initClient(true);

		// Query arguments are keyed by the report parameter name, and each input is added only
		// when non-empty, so absent filters are left out of the request instead of being sent
		// blank. Values are percent-encoded here, so callers pass raw text. Keys are mostly the
		// input name in lower snake case, e.g. DateMacro becomes date_macro and EndDueDate becomes
		// end_duedate.
		Hashtable<String,String> args = new Hashtable<String,String>();

		if (!StringUtils.isEmpty(params.getStringValue("Account"))) {
			args.put("account", AuthHeaderBuilder.percentEncode(params.getStringValue("Account")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("AccountType"))) {
			args.put("account_type", AuthHeaderBuilder.percentEncode(params.getStringValue("AccountType")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("AccountingMethod"))) {
			args.put("accounting_method", AuthHeaderBuilder.percentEncode(params.getStringValue("AccountingMethod")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("AgingMethod"))) {
			args.put("aging_method", AuthHeaderBuilder.percentEncode(params.getStringValue("AgingMethod")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("AgingPeriod"))) {
			args.put("aging_period", AuthHeaderBuilder.percentEncode(params.getStringValue("AgingPeriod")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("APPaid"))) {
			args.put("appaid", AuthHeaderBuilder.percentEncode(params.getStringValue("APPaid")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("ARPaid"))) {
			args.put("arpaid", AuthHeaderBuilder.percentEncode(params.getStringValue("ARPaid")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("Class"))) {
			args.put("class", AuthHeaderBuilder.percentEncode(params.getStringValue("Class")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("Columns"))) {
			args.put("columns", AuthHeaderBuilder.percentEncode(params.getStringValue("Columns")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("Customer"))) {
			args.put("customer", AuthHeaderBuilder.percentEncode(params.getStringValue("Customer")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("DateMacro"))) {
			args.put("date_macro", AuthHeaderBuilder.percentEncode(params.getStringValue("DateMacro")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("Department"))) {
			args.put("department", AuthHeaderBuilder.percentEncode(params.getStringValue("Department")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("DueDateMacro"))) {
			args.put("duedate_macro", AuthHeaderBuilder.percentEncode(params.getStringValue("DueDateMacro")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("Employee"))) {
			args.put("employee", AuthHeaderBuilder.percentEncode(params.getStringValue("Employee")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("EndDate"))) {
			args.put("end_date", AuthHeaderBuilder.percentEncode(params.getStringValue("EndDate")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("EndDueDate"))) {
			args.put("end_duedate", AuthHeaderBuilder.percentEncode(params.getStringValue("EndDueDate")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("Item"))) {
			args.put("item", AuthHeaderBuilder.percentEncode(params.getStringValue("Item")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("NumPeriods"))) {
			args.put("num_periods", AuthHeaderBuilder.percentEncode(params.getStringValue("NumPeriods")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("PastDue"))) {
			args.put("past_due", AuthHeaderBuilder.percentEncode(params.getStringValue("PastDue")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("PaymentMethod"))) {
			args.put("payment_method", AuthHeaderBuilder.percentEncode(params.getStringValue("PaymentMethod")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("ReportDate"))) {
			args.put("report_date", AuthHeaderBuilder.percentEncode(params.getStringValue("ReportDate")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("ShipVia"))) {
			args.put("shipvia", AuthHeaderBuilder.percentEncode(params.getStringValue("ShipVia")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("SortBy"))) {
			args.put("sort_by", AuthHeaderBuilder.percentEncode(params.getStringValue("SortBy")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("SortOrder"))) {
			args.put("sort_order", AuthHeaderBuilder.percentEncode(params.getStringValue("SortOrder")));
		}
		// These two inputs are read under the exact names SourceAcount and SourceAcountType, while
		// the argument keys sent are source_account and source_account_type.
		if (!StringUtils.isEmpty(params.getStringValue("SourceAcount"))) {
			args.put("source_account", AuthHeaderBuilder.percentEncode(params.getStringValue("SourceAcount")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("SourceAcountType"))) {
			args.put("source_account_type", AuthHeaderBuilder.percentEncode(params.getStringValue("SourceAcountType")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("StartDate"))) {
			args.put("start_date", AuthHeaderBuilder.percentEncode(params.getStringValue("StartDate")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("StartDueDate"))) {
			args.put("start_duedate", AuthHeaderBuilder.percentEncode(params.getStringValue("StartDueDate")));
		}
		// The plural input SummarizeColumnsBy is sent under the singular key summarize_column_by.
		if (!StringUtils.isEmpty(params.getStringValue("SummarizeColumnsBy"))) {
			args.put("summarize_column_by", AuthHeaderBuilder.percentEncode(params.getStringValue("SummarizeColumnsBy")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("Term"))) {
			args.put("term", AuthHeaderBuilder.percentEncode(params.getStringValue("Term")));
		}
		if (!StringUtils.isEmpty(params.getStringValue("Vendor"))) {
			args.put("vendor", AuthHeaderBuilder.percentEncode(params.getStringValue("Vendor")));
		}

		// Production is the default; the sandbox URL is chosen only when usesandbox is non-empty
		// and StringUtils.toBoolean, given false as its default, reads it as true.
		String endpoint = PRODUCTION_BASE_URL;
		if (!StringUtils.isEmpty(params.getStringValue("usesandbox")) && StringUtils.toBoolean(params.getStringValue("usesandbox"), false)) {
			endpoint = SANDBOX_BASE_URL;
		}
		// realmid and reporttype are URL-encoded as path segments: realmid 123 with reporttype
		// ProfitAndLoss gives the base URL followed by /v3/company/123/reports/ProfitAndLoss.
		String url = endpoint + "/v3/company/" + StringUtils.urlEncode(params.getStringValue("realmid")) + "/reports/" + StringUtils.urlEncode(params.getStringValue("reporttype"));

		// The request is a GET carrying the collected arguments and the qbedition input, with an
		// empty body; the response comes back as a string for the parser.
		String result = sendRequest(request, "GET", url, args, params.getStringValue("qbedition"), "");

		// The parser is given params and the response text, and runReport afterwards relies only
		// on its node list.
		ReportParser parser = new ReportParser(params);
		parser.parse("", "Report", result);

		// Default is row push mode.
		boolean rowPush = true;
		// Any PushType other than columns, compared lower-cased, keeps row mode: Columns or
		// COLUMNS switches to column mode, while rows or an unknown value such as col stays in row
		// mode.
		if (!StringUtils.isEmpty(params.getStringValue("PushType"))) {
			rowPush = !params.getStringValue("PushType").toLowerCase().equals("columns");
		}
		
		// At least three parsed nodes are required because row mode reads the node at index 2 and
		// column mode the node at index 1; a null or shorter list fails with the exception below
		// in either mode.
		if (parser.getNodes() != null && parser.getNodes().size() > 2) {
			if (rowPush) {
				// Push the row values out.
				writeRowValues(parser.getNodes().elementAt(2), params);
			} else {
				// Push out columns.
				Vector<ColumnMetadata> colMeta = new Vector<ColumnMetadata>();
				// Each direct child of node 1 starts its own column tree with an empty name
				// prefix, so leaf columns are appended to colMeta in depth-first order across all
				// the children.
				for (int i = 0; i < parser.getNodes().elementAt(1).children.size(); i++) {
					// The column information is stored as a nested list of child nodes.
					collectColumns(parser.getNodes().elementAt(1).children.elementAt(i), colMeta, "");
				}
				
				for (int i = 0; i < colMeta.size(); i++) {
					// Save the column metadata
					params.setStringValue("columnname#", colMeta.get(i).name);
					params.setStringValue("columntype#", colMeta.get(i).type);
				}
				
				// Dump direct to output.
				params.commitChanges();
			}
		} else {
			throw new OperationException("A problem was encountered while retrieving the report. Unable to retrieve column metadata.");
		}
	}
	
	/**
	 * Walks a report node depth-first and emits one record for each node that has ColData
	 * children. Within a node, every value attribute of its ColData children advances rowCol even
	 * when empty, so each ColumnValueN keeps its column position: values A, empty, C set only
	 * ColumnValue1 and ColumnValue3.
	 */
	public void writeRowValues(ReportNode reportNode, DataSource params) throws ApiException {
		boolean hasData = false;
		// Column numbering starts at 1 and is local to this call, so every recursive call restarts
		// at ColumnValue1.
		int rowCol = 1;

		for (int i = 0; i < reportNode.children.size(); i++) {
			ReportNode child = reportNode.children.elementAt(i);
			
			if (child.name.equals("ColData")) {
				for (int j = 0; j < child.attributes.size(); j++) {
					if (child.attributes.elementAt(j).name.equals("value")) {
						if (!StringUtils.isEmpty(child.attributes.elementAt(j).value)) {
							params.setStringValue("ColumnValue" + rowCol, StringUtils.cleanValue(child.attributes.elementAt(j).value));
						}

						rowCol++;
						if (!hasData) {
							hasData = true;
						}
					}
				}	
			} else {
				// A non-ColData child is recursed into with its own counter and flag, and any row
				// it holds is committed during this loop, before this node's own row.
				writeRowValues(child, params);
			}
		}
		
		// hasData turns true at the first value attribute, even an empty one, so a row whose
		// values are all empty still commits, while a node without ColData children commits
		// nothing.
		if (hasData) {
			// We found one row of data in this step. Emit it.
			params.commitChanges();
		}
	}

	/**
	 * Locates all columns within the node.
	 * @param reportNode
	 * @param colMeta
	 * @param colName
	 */
	private void collectColumns(ReportNode reportNode, Vector<ColumnMetadata> colMeta, String colName) {
		// When several Columns or ColType children occur, the last one seen is kept, whereas
		// non-empty ColTitle values accumulate into the name.
		ReportNode colColumns = null;
		String colType = "";
		
		for (int i = 0; i < reportNode.children.size(); i++) {
			ReportNode child = reportNode.children.elementAt(i);
			
			if (child.name.equals("Columns")) {
				colColumns = child;
			} else if (child.name.equals("ColTitle") && !StringUtils.isEmpty(child.value)) {
				// Titles are joined with underscores onto the prefix passed in: a group titled
				// Total over a column titled Amount gives Total_Amount before toColumnName.
				// colName is a local copy, so sibling columns each start from the parent's prefix,
				// not from one another.
				if (colName.length() > 0) {
					colName += "_";
				}
				colName += StringUtils.cleanValue(child.value);
			} else if (child.name.equals("ColType")) {
				colType = StringUtils.cleanValue(child.value);
			}
		}
		
		// A node with a Columns child is a group: only its Column children are visited, and the
		// group's own ColType is not recorded.
		if (colColumns != null) {
			// This is a nested column object. Map those columns.
			for (int i = 0; i < colColumns.children.size(); i++) {
				if (colColumns.children.elementAt(i).name.equals("Column")) {
					collectColumns(colColumns.children.elementAt(i), colMeta, colName);
				}
			}
		} else {
			// This is a leaf column object. Get the information here.
			ColumnMetadata item = new ColumnMetadata();
			item.type = colType;
			// With no title anywhere on the path, the column type is used as the name as it
			// stands, without going through toColumnName.
			if (StringUtils.isEmpty(colName)) {
				item.name = colType;
			} else {
				item.name = StringUtils.toColumnName(colName);					
			}
			colMeta.add(item);
		}
	}

	/**
	 * Yields an informational description of the operation.
	 * @return
	 */
	public String describeXml() {
		// The description is assembled only from constants and literals; it reads no inputs and
		// changes no state.
		StringBuffer sb = new StringBuffer();
		sb.append("<rsb:info desc='Performs retrieve operations against QuickBooks. May be used to retrieve a specific object or several objects based on filter inputs.'>");
		sb.append(NAMESPACE_DECLARATION);

		sb.append(AUTH_INPUTS);
		sb.append(REALM_INPUTS);
		sb.append(QUERY_INPUTS);
		sb.append(CONNECTION_INPUTS);

		// PushType's default of rows matches runReport, which stays in row mode when the input is
		// empty.
		sb.append("<rsb:input name=PushType                   desc=\"The type of push to execute. Select either columns or rows.\" values=\"columns,rows\" default=\"rows\" />");
		
		// ReportType is the only input here marked required; runReport reads it under the key
		// reporttype to form the report segment of the URL.
		sb.append("<rsb:input name=ReportType                 desc='The name of the report in QuickBooks. Casing does matter.' required=true");

		// Each filter listed here matches a conditional argument in runReport; the listed values
		// are informational, and runReport does not check inputs against them before sending.
		sb.append("<input name=\"Account\"                    desc=\"Filters report contents to include information for specified accounts. This is a comma separated list of one or more Item IDs.\"/>");
		sb.append("<input name=\"AccountType\"                desc=\"Account type from which transactions are included in the report. This is a comma separated list including: Bank, AccountsReceivable, OtherCurrentAsset, FixedAsset, OtherAsset, AccountsPayable, CreditCard, OtherCurrentLiability, LongTermLiability, Equity, Income, CostOfGoodsSold, Expense, OtherIncome, OtherExpense, NonPosting.\"/>");
		sb.append("<input name=\"AccountingMethod\"           desc=\"The accounting method used in the report.\" values=\"Cash,Accrual\"/>");
		sb.append("<input name=\"AgingMethod\"                desc=\"The date upon which aging is determined.\" values=\"Report_Date,Current\"/>");
		sb.append("<input name=\"AgingPeriod\"                desc=\"The number of days in the aging period.\"/>");
		sb.append("<input name=\"APPaid\"                     desc=\"The status of the balance.\" values=\"Paid,Unpaid,All\" />");
		sb.append("<input name=\"ARPaid\"                     desc=\"The accounts receivable paid status.\" values=\"All,Paid,Unpaid\"/>");
		sb.append("<input name=\"Class\"                      desc=\"Filters report contents to include information for specified classes if so configured in the company file. This is a comma separated list of one or more Class IDs.\"/>");
		sb.append("<input name=\"Columns\"                    desc=\"Column types to be shown in the report. A comma separated list of one or more of the following: tx_date, txn_type, doc_num, create_date, create_by, last_mod_date, last_mod_by, name, dept_name, class_name, memo, split_acc, pmt_mthd, subt_nat_amount, rbal_nat_amount, tax_code, tax_amount, net_amount.\"/>");
		sb.append("<input name=\"Customer\"                   desc=\"Filters report contents to include information for specified customers. This is a comma separated list of one or more Customer IDs.\"/>");
		sb.append("<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\"/>");
		sb.append("<input name=\"Department\"                 desc=\"Filters report contents to include information for specified departments if so configured in the company file. This is a comma separated list of one or more Department IDs.\"/>");
		sb.append("<input name=\"DueDateMacro\"               desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\"/>");
		sb.append("<input name=\"Employee\"                   desc=\"Filters report contents to include information for specified employees. This is a comma separated list of one or more Item IDs.\"/>");
		sb.append("<input name=\"EndDate\"                    desc=\"The enddate of the report. EndDate must be greater than StartDate.\"/>");
		sb.append("<input name=\"EndDueDate\"                 desc=\"The enddate of the report. EndDate must be greater than StartDate.\"/>");
		sb.append("<input name=\"Item\"                       desc=\"Filters report contents to include information for specified items. This is a comma separated list of one or more Item IDs.\"/>");
		sb.append("<input name=\"NumPeriods\"                 desc=\"The number of periods to be shown in the report.\"/>");
		sb.append("<input name=\"PastDue\"                    desc=\"Filters report contents based on minimum days past due.\"/>");
		sb.append("<input name=\"PaymentMethod\"              desc=\"Filter report contents based on payment method. This is a comma separated list including: Cash, Check, Dinners Club, AmericanExpress, Discover, MasterCard, Visa.\"/>");
		sb.append("<input name=\"ReportDate\"                 desc=\"Start date to use for the report.\"/>");
		sb.append("<input name=\"ShipVia\"                    desc=\"Filter by the shipping method as specified in Invoice's ShipMethodRef. This is the name of the shipping method.\"/>");
		sb.append("<input name=\"SortBy\"                     desc=\"The column type used in sorting report rows. Specify one of the Columns from the Columns input.\"/>");
		sb.append("<input name=\"SortOrder\"                  desc=\"The sort ordering.\" values=\"ascend,descend\"/>");
		sb.append("<input name=\"SourceAcount\"               desc=\"Filters report contents to include information for specified accounts. This is a comma separated list of one or more Account IDs.\"/>");
		sb.append("<input name=\"SourceAcountType\"           desc=\"Account type from which transactions are included in the report. This is a comma separated list and may include: Bank,AccountsReceivable,OtherCurrentAsset,FixedAsset,OtherAsset,AccountsPayable,CreditCard,OtherCurrentLiability,LongTermLiability,Equity,Income,CostOfGoodsSold,Expense,OtherIncome,OtherExpense,NonPosting.\"/>");
		sb.append("<input name=\"StartDate\"                  desc=\"The startdate of the report. StartDate must be less than EndDate.\"/>");
		sb.append("<input name=\"StartDueDate\"               desc=\"The startdate of the report. StartDate must be less than EndDate.\"/>");
		sb.append("<input name=\"SummarizeColumnsBy\"         desc=\"The criteria by which to group the report results.\" values=\"Total,Month,Week,Days,Quarter,Year,Customers,Vendors,Classes,Departments,Employees,ProductsAndServices\"/>");
		sb.append("<input name=\"Term\"                       desc=\"Filters report contents to include information for specified term or terms supplied. This is a comma separated list of one or more Term IDs.\"/>");
		sb.append("<input name=\"Vendor\"                     desc=\"Filters report contents to include information for specified vendors. This is a comma separated list of one or more Vendor IDs.\"/>");

		// The timeout, proxy and firewall inputs are declared here, but runReport itself reads
		// none of them directly.
		sb.append("<input name='timeout'           desc='Timeout, in seconds, for the operation to complete. Zero (0) means no timeout.' default='60' />");
		sb.append("<input name='proxy_server'      desc='IP Address or host name of the proxy server used for the request.' source='proxy_server' />");
		sb.append("<input name='proxy_auto'        desc='Whether or not Proxy should be detected from Windows system settings. This takes precedence over other proxy settings and is not available in Java.' source='proxy_auto' value='TRUE,FALSE' default='FALSE' />");
		sb.append("<input name='proxy_port'        desc='Port number of the proxy server.' source='proxy_port' />");
		sb.append("<input name='proxy_user'        desc='User ID used to authenticate with the proxy server.' source='proxy_user' />");
		sb.append("<input name='proxy_password'    desc='Password used to authenticate with the proxy server.' source='proxy_password' />");
		sb.append("<input name='proxy_authscheme'  desc='The proxy server's authentication scheme.'  values='BASIC, DIGEST, PROPRIETARY, NONE, NTLM' def='BASIC' />");
		sb.append("<input name='proxy_authtoken'   desc='The proxy authentication token.' />");
		sb.append("<input name='proxy_ssltype'     desc='The proxy server's SSL type.'  values='AUTO, ALWAYS, NEVER, TUNNEL' def='AUTO'/>");
		sb.append("<input name='firewall_server'   desc='IP Address or host name of the firewall.' source='firewall_host' />");
		sb.append("<input name='firewall_port'     desc='Port number of the firewall.' source='firewall_port' />");
		sb.append("<input name='firewall_user'     desc='User ID used to authenticate with the firewall.' source='firewall_user' />");
		sb.append("<input name='firewall_password' desc='Password used to authenticate with the firewall.' source='firewall_password' />");
		sb.append("<input name='firewall_type'     desc='The type of the firewall.' values='NONE,TUNNEL,SOCKS4,SOCKS5' source='firewall_type' default='NONE'/>");
		// The wildcard output reflects that result fields are not fixed: they depend on the report
		// returned and on the push mode.
		sb.append("<output name='*' desc='*'/>");

		sb.append("</rsb:info>");
		return sb.toString();
	}
}
