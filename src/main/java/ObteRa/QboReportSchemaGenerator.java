/*
 * Builds a schema script file for one accounting report by asking the report service for the
 * report's column metadata and turning it into attribute declarations, input declarations and a
 * GET script. The execute method drives every step: it reads the report name, type and filter
 * inputs from the data source, copies the non-empty filters into the context node, runs a
 * column-metadata query with that node, and writes the generated text through StringUtils.
 * formatInput fills the static input templates, getDistinctColumnName keeps column names unique,
 * and isInsideFolder keeps the output file inside the Location folder. addResult appends to the
 * inherited rows list, which execute clears before its query.
 */
package ObteRa;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * Runs as an operation: describe supplies fixed metadata about its inputs and outputs, and execute
 * does all the work against the DataSource it is given. The only state shared between calls is the
 * inherited rows list that addResult fills.
 */
public class QboReportSchemaGenerator extends EntityQueryHelper implements Describable, Operation {

	/**
	 * Each constant below is a complete input element with a single %1$s placeholder just before
	 * the closing "/>", where formatInput places either a default attribute or nothing. The name
	 * attribute in each must match the key execute reads from the data source and sets on the
	 * params node.
	 */
	static final String ACCOUNT_INPUT = "<input name=\"Account\"                    desc=\"Filters report contents to include information for specified accounts. This is a comma separated list of one or more Item IDs.\" %1$s/>";
	static final String ACCOUNT_TYPE_INPUT = "<input name=\"AccountType\"                desc=\"Account type from which transactions are included in the report. This is a comma separated list including: Bank, AccountsReceivable, OtherCurrentAsset, FixedAsset, OtherAsset, AccountsPayable, CreditCard, OtherCurrentLiability, LongTermLiability, Equity, Income, CostOfGoodsSold, Expense, OtherIncome, OtherExpense, NonPosting.\" %1$s/>";
	static final String ACCOUNTING_METHOD_INPUT = "<input name=\"AccountingMethod\"           desc=\"The accounting method used in the report.\" values=\"Cash,Accrual\" %1$s/>";
	static final String AGING_METHOD_INPUT = "<input name=\"AgingMethod\"                desc=\"The date upon which aging is determined.\" values=\"Report_Date,Current\" %1$s/>";
	static final String AGING_PERIOD_INPUT = "<input name=\"AgingPeriod\"                desc=\"The number of days in the aging period.\" %1$s/>";
	static final String AP_PAID_INPUT = "<input name=\"APPaid\"                     desc=\"The status of the balance.\" values=\"Paid,Unpaid,All\"  %1$s/>";
	static final String AR_PAID_INPUT = "<input name=\"ARPaid\"                     desc=\"The accounts receivable paid status.\" values=\"All,Paid,Unpaid\" %1$s/>";
	static final String CLASS_INPUT = "<input name=\"Class\"                      desc=\"Filters report contents to include information for specified classes if so configured in the company file. This is a comma separated list of one or more Class IDs.\" %1$s/>";
	static final String COLUMNS_INPUT = "<input name=\"Columns\"                    desc=\"Column types to be shown in the report. A comma separated list of one or more of the following: tx_date, txn_type, doc_num, create_date, create_by, last_mod_date, last_mod_by, name, dept_name, class_name, memo, split_acc, pmt_mthd, subt_nat_amount, rbal_nat_amount, tax_code, tax_amount, net_amount.\" %1$s/>";
	static final String CUSTOMER_INPUT = "<input name=\"Customer\"                   desc=\"Filters report contents to include information for specified customers. This is a comma separated list of one or more Customer IDs.\" %1$s/>";
	/**
	 * DateMacro and DueDateMacro offer the same list of allowed values; only their input names
	 * differ.
	 */
	static final String DATE_MACRO_INPUT = "<input name=\"DateMacro\"                  desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>";
	static final String DEPARTMENT_INPUT = "<input name=\"Department\"                 desc=\"Filters report contents to include information for specified departments if so configured in the company file. This is a comma separated list of one or more Department IDs.\" %1$s/>";
	static final String DUE_DATE_MACRO_INPUT = "<input name=\"DueDateMacro\"               desc=\"A predefined date range. Use this if you want the report to cover a standard report date range. Otherwise, use the StartDate and EndDate to cover an explicit range.\"  values=\"Today,Yesterday,This Week,This Week-to-date,Last Week,Last Week-to-date,Next Week,Next 4 Weeks,This Month,This Month-to-date,Last Month,Last Month-to-date,Next Month,This Fiscal Quarter,This Fiscal Year,This Fiscal Year-to-date,Last Fiscal Year,Last Fiscal Year-to-date,Next Fiscal Year\" %1$s/>";
	static final String EMPLOYEE_INPUT = "<input name=\"Employee\"                   desc=\"Filters report contents to include information for specified employees. This is a comma separated list of one or more Item IDs.\" %1$s/>";
	static final String END_DATE_INPUT = "<input name=\"EndDate\"                    desc=\"The enddate of the report. EndDate must be greater than StartDate.\" %1$s/>";
	static final String END_DUE_DATE_INPUT = "<input name=\"EndDueDate\"                 desc=\"The enddate of the report. EndDate must be greater than StartDate.\" %1$s/>";
	static final String ITEM_INPUT = "<input name=\"Item\"                       desc=\"Filters report contents to include information for specified items. This is a comma separated list of one or more Item IDs.\" %1$s/>";
	static final String NUM_PERIODS_INPUT = "<input name=\"NumPeriods\"                 desc=\"The number of periods to be shown in the report.\" %1$s/>";
	static final String PAST_DUE_INPUT = "<input name=\"PastDue\"                    desc=\"Filters report contents based on minimum days past due.\" %1$s/>";
	static final String PAYMENT_METHOD_INPUT = "<input name=\"PaymentMethod\"              desc=\"Filter report contents based on payment method. This is a comma separated list including: Cash, Check, Dinners Club, AmericanExpress, Discover, MasterCard, Visa.\" %1$s/>";
	static final String REPORT_DATE_INPUT = "<input name=\"ReportDate\"                 desc=\"Start date to use for the report.\" %1$s/>";
	static final String SHIP_VIA_INPUT = "<input name=\"ShipVia\"                    desc=\"Filter by the shipping method as specified in Invoice's ShipMethodRef. This is the name of the shipping method.\" %1$s/>";
	static final String SORT_BY_INPUT = "<input name=\"SortBy\"                     desc=\"The column type used in sorting report rows. Specify one of the Columns from the Columns input.\" %1$s/>";
	static final String SORT_ORDER_INPUT = "<input name=\"SortOrder\"                  desc=\"The sort ordering.\" values=\"ascend,descend\" %1$s/>";
	/**
	 * The input name is spelled SourceAcount here and in execute; all three places must change
	 * together or the value will stop reaching the params node.
	 */
	static final String SOURCE_ACCOUNT_INPUT = "<input name=\"SourceAcount\"               desc=\"Filters report contents to include information for specified accounts. This is a comma separated list of one or more Account IDs.\" %1$s/>";
	static final String SOURCE_ACCOUNT_TYPE_INPUT = "<input name=\"SourceAcountType\"           desc=\"Account type from which transactions are included in the report. This is a comma separated list and may include: Bank,AccountsReceivable,OtherCurrentAsset,FixedAsset,OtherAsset,AccountsPayable,CreditCard,OtherCurrentLiability,LongTermLiability,Equity,Income,CostOfGoodsSold,Expense,OtherIncome,OtherExpense,NonPosting.\" %1$s/>";
	static final String START_DATE_INPUT = "<input name=\"StartDate\"                  desc=\"The startdate of the report. StartDate must be less than EndDate.\" %1$s/>";
	static final String START_DUE_DATE_INPUT = "<input name=\"StartDueDate\"               desc=\"The startdate of the report. StartDate must be less than EndDate.\" %1$s/>";
	static final String SUMMARIZE_COLUMNS_BY_INPUT = "<input name=\"SummarizeColumnsBy\"         desc=\"The criteria by which to group the report results.\" values=\"Total,Month,Week,Days,Quarter,Year,Customers,Vendors,Classes,Departments,Employees,ProductsAndServices\" %1$s/>";
	static final String TERM_INPUT = "<input name=\"Term\"                       desc=\"Filters report contents to include information for specified term or terms supplied. This is a comma separated list of one or more Term IDs.\" %1$s/>";
	static final String VENDOR_INPUT = "<input name=\"Vendor\"                     desc=\"Filters report contents to include information for specified vendors. This is a comma separated list of one or more Vendor IDs.\" %1$s/>";

	/**
	 * Returns the same text on every call and reads no fields or inputs. The wildcard input and
	 * output entries declare that the operation takes and returns more values than the two named
	 * inputs.
	 */
	public String describe() {
		StringBuffer desc = new StringBuffer();
		desc.append("<rsb:info                     desc='Searches for an entity in QuickBooks given an object type and entity name.'>");
		desc.append("<input name='reportname'      desc='The name of the report to execute.' />");
		desc.append("<input name='reporttype'      desc='The type of the report to execute.' />");
		
		desc.append("<input name='*'               desc='Inputs may vary for various operations.' />");
		
		desc.append("<output name='*'              desc='Entities may be returned with many values.' />");
		desc.append("</rsb:info>");
		return desc.toString();
	}

	/**
	 * The whole line, including indentation and line break, is used as the format string, so only
	 * %1$s is expanded. A literal percent sign added to a template would be read as a format
	 * specifier. For example, a default of Cash turns the AccountingMethod template's placeholder
	 * into default="Cash", with the value XML-escaped. An empty default replaces the placeholder
	 * with nothing, leaving the input without a default.
	 */
	private String formatInput(String input, String defaultValue) {
		String result;
		if (!StringUtils.isEmpty(defaultValue)) {
			result = String.format(input, "default=\"" + StringUtils.escapeXml(defaultValue) + "\"");
		} else {
			result = String.format(input, "");
		}
		return result;
	}
	
	/**
	 * Appends each result to the inherited rows list. execute empties that list before it runs its
	 * query.
	 */
	public void addResult(QueryResult res) throws ApiException {
		rows.add(res);
	}

	/**
	 * The order of steps matters. The Location and path checks run before the report query, so a
	 * bad name or folder fails without contacting the service. The params node is filled before
	 * the query, so the metadata reflects the chosen filters. The schema text is written only
	 * after the metadata has been checked as non-empty, and the output values are committed last.
	 */
	public void execute(DataSource ds) throws ApiException {				
		// The context node is modified in place. It receives the connection properties, the filter
		// values, the report type and the PushType, and is then passed as the query parameters.
		QueryResult params = ds.getContextNode();

		// Set the QuickBooks Online connection properties from the data source.		
		QbConnectionSettings.populateConnectionProps(ds, params);
		
		// A missing name falls back to the report type, and a missing description is built from
		// it. The name then becomes the schema file name, so ProfitAndLoss with no name produces
		// ProfitAndLoss.rsd.
		String reportName = ds.getStringValue("ReportName");
		String reportDescription = ds.getStringValue("ReportDescription");
		String reportType = ds.getStringValue("ReportType");
		
		// Update default parameters if missing.
		if (StringUtils.isEmpty(reportName)) {
			reportName = reportType;
		}
		if (StringUtils.isEmpty(reportDescription)) {
			reportDescription = "The QuickBooks report " + reportType;
		}
		
		// Get the language service from the data source.
		ConnectionService cs = (ConnectionService) ds.getObject("language.service");
		
		// Get the connection node from the context.
		QueryResult connectionItem = cs.getItem("_connection");
		
		// Retrieve the connection property "Location".
		String strLocation = connectionItem.getValue("location");
		
		// Test that the user provided a location in which to write out the file.
		if (StringUtils.isEmpty(strLocation)) {
			// Without a Location no target folder exists, so the operation stops here, before any
			// query is sent.
			throw new OperationException("Please set the Location connection string property. The Location is the folder where schema files are created and it must be specified to define new schemas.");
		}
		
		// Calculate the schema file name and location.
		String schemaFileName = reportName + ".rsd";
		// The full path is used only in the output values; the write call further down receives
		// just the file name.
		String schemaLocation = new File(strLocation, schemaFileName).getPath();		
		
		// The schema file must stay inside the Location folder.
		boolean insideLocation;
		// The report name is user input and may contain path parts such as "..". The containment
		// test resolves the name and rejects any that leaves the folder. An I/O failure while
		// resolving paths counts as outside, so the operation stops rather than writing to an
		// unverified path.
		try {
			insideLocation = isInsideFolder(strLocation, schemaFileName);
		} catch (IOException ex) {
			insideLocation = false;
		}
		if (!insideLocation) {
			throw new OperationException("The report name must resolve to a schema file inside the Location folder.");
		}
		
		// Grab the inputs from the data source.  Use an empty string if an input is missing.
		String Account = (StringUtils.isEmpty(ds.getStringValue("Account")) ? "" : ds.getStringValue("Account"));
		// Each value is read twice, once for the test and once for the result. A value the test
		// counts as empty becomes an empty string, so every later check only needs isEmpty.
		String AccountType = (StringUtils.isEmpty(ds.getStringValue("AccountType")) ? "" : ds.getStringValue("AccountType"));
		String AccountingMethod = (StringUtils.isEmpty(ds.getStringValue("AccountingMethod")) ? "" : ds.getStringValue("AccountingMethod"));
		String AgingMethod = (StringUtils.isEmpty(ds.getStringValue("AgingMethod")) ? "" : ds.getStringValue("AgingMethod"));
		String AgingPeriod = (StringUtils.isEmpty(ds.getStringValue("AgingPeriod")) ? "" : ds.getStringValue("AgingPeriod"));
		String APPaid = (StringUtils.isEmpty(ds.getStringValue("APPaid")) ? "" : ds.getStringValue("APPaid"));
		String ARPaid = (StringUtils.isEmpty(ds.getStringValue("ARPaid")) ? "" : ds.getStringValue("ARPaid"));
		String Class = (StringUtils.isEmpty(ds.getStringValue("Class")) ? "" : ds.getStringValue("Class"));
		String Columns = (StringUtils.isEmpty(ds.getStringValue("Columns")) ? "" : ds.getStringValue("Columns"));
		String Customer = (StringUtils.isEmpty(ds.getStringValue("Customer")) ? "" : ds.getStringValue("Customer"));
		String DateMacro = (StringUtils.isEmpty(ds.getStringValue("DateMacro")) ? "" : ds.getStringValue("DateMacro"));
		String Department = (StringUtils.isEmpty(ds.getStringValue("Department")) ? "" : ds.getStringValue("Department"));
		String DueDateMacro = (StringUtils.isEmpty(ds.getStringValue("DueDateMacro")) ? "" : ds.getStringValue("DueDateMacro"));
		String Employee = (StringUtils.isEmpty(ds.getStringValue("Employee")) ? "" : ds.getStringValue("Employee"));
		String EndDate = (StringUtils.isEmpty(ds.getStringValue("EndDate")) ? "" : ds.getStringValue("EndDate"));
		String EndDueDate = (StringUtils.isEmpty(ds.getStringValue("EndDueDate")) ? "" : ds.getStringValue("EndDueDate"));
		String Item = (StringUtils.isEmpty(ds.getStringValue("Item")) ? "" : ds.getStringValue("Item"));
		String NumPeriods = (StringUtils.isEmpty(ds.getStringValue("NumPeriods")) ? "" : ds.getStringValue("NumPeriods"));
		String PastDue = (StringUtils.isEmpty(ds.getStringValue("PastDue")) ? "" : ds.getStringValue("PastDue"));
		String PaymentMethod = (StringUtils.isEmpty(ds.getStringValue("PaymentMethod")) ? "" : ds.getStringValue("PaymentMethod"));
		String ReportDate = (StringUtils.isEmpty(ds.getStringValue("ReportDate")) ? "" : ds.getStringValue("ReportDate"));
		String ShipVia = (StringUtils.isEmpty(ds.getStringValue("ShipVia")) ? "" : ds.getStringValue("ShipVia"));
		String SortBy = (StringUtils.isEmpty(ds.getStringValue("SortBy")) ? "" : ds.getStringValue("SortBy"));
		String SortOrder = (StringUtils.isEmpty(ds.getStringValue("SortOrder")) ? "" : ds.getStringValue("SortOrder"));
		String SourceAcount = (StringUtils.isEmpty(ds.getStringValue("SourceAcount")) ? "" : ds.getStringValue("SourceAcount"));
		String SourceAcountType = (StringUtils.isEmpty(ds.getStringValue("SourceAcountType")) ? "" : ds.getStringValue("SourceAcountType"));
		String StartDate = (StringUtils.isEmpty(ds.getStringValue("StartDate")) ? "" : ds.getStringValue("StartDate"));
		String StartDueDate = (StringUtils.isEmpty(ds.getStringValue("StartDueDate")) ? "" : ds.getStringValue("StartDueDate"));
		String SummarizeColumnsBy = (StringUtils.isEmpty(ds.getStringValue("SummarizeColumnsBy")) ? "" : ds.getStringValue("SummarizeColumnsBy"));
		String Term = (StringUtils.isEmpty(ds.getStringValue("Term")) ? "" : ds.getStringValue("Term"));
		String Vendor = (StringUtils.isEmpty(ds.getStringValue("Vendor")) ? "" : ds.getStringValue("Vendor"));
		
		// Format date fields.
		if (!StringUtils.isEmpty(EndDate)) EndDate = DateFormatter.parse(EndDate).format("yyyy-MM-dd");
		// All four date inputs are rewritten as four-digit year, two-digit month and two-digit day
		// joined by dashes. That same form is sent in the query and later written as the default
		// attribute of the matching input, so the schema's defaults match what was queried.
		if (!StringUtils.isEmpty(EndDueDate)) EndDueDate = DateFormatter.parse(EndDueDate).format("yyyy-MM-dd");
		if (!StringUtils.isEmpty(StartDate)) StartDate = DateFormatter.parse(StartDate).format("yyyy-MM-dd");
		if (!StringUtils.isEmpty(StartDueDate)) StartDueDate = DateFormatter.parse(StartDueDate).format("yyyy-MM-dd");
		
		// Populate the connection parameters with any defined inputs.
		if (!StringUtils.isEmpty(Account)) params.setValue("Account", Account);
		// Only non-empty inputs are written. An empty input leaves any value the params node
		// already holds under that key unchanged.
		if (!StringUtils.isEmpty(AccountType)) params.setValue("AccountType", AccountType);
		if (!StringUtils.isEmpty(AccountingMethod)) params.setValue("AccountingMethod", AccountingMethod);
		if (!StringUtils.isEmpty(AgingMethod)) params.setValue("AgingMethod", AgingMethod);
		if (!StringUtils.isEmpty(AgingPeriod)) params.setValue("AgingPeriod", AgingPeriod);
		if (!StringUtils.isEmpty(APPaid)) params.setValue("APPaid", APPaid);
		if (!StringUtils.isEmpty(ARPaid)) params.setValue("ARPaid", ARPaid);
		if (!StringUtils.isEmpty(Class)) params.setValue("Class", Class);
		if (!StringUtils.isEmpty(Columns)) params.setValue("Columns", Columns);
		if (!StringUtils.isEmpty(Customer)) params.setValue("Customer", Customer);
		if (!StringUtils.isEmpty(DateMacro)) params.setValue("DateMacro", DateMacro);
		if (!StringUtils.isEmpty(Department)) params.setValue("Department", Department);
		if (!StringUtils.isEmpty(DueDateMacro)) params.setValue("DueDateMacro", DueDateMacro);
		if (!StringUtils.isEmpty(Employee)) params.setValue("Employee", Employee);
		if (!StringUtils.isEmpty(EndDate)) params.setValue("EndDate", EndDate);
		if (!StringUtils.isEmpty(EndDueDate)) params.setValue("EndDueDate", EndDueDate);
		if (!StringUtils.isEmpty(Item)) params.setValue("Item", Item);
		if (!StringUtils.isEmpty(NumPeriods)) params.setValue("NumPeriods", NumPeriods);
		if (!StringUtils.isEmpty(PastDue)) params.setValue("PastDue", PastDue);
		if (!StringUtils.isEmpty(PaymentMethod)) params.setValue("PaymentMethod", PaymentMethod);
		if (!StringUtils.isEmpty(ReportDate)) params.setValue("ReportDate", ReportDate);
		if (!StringUtils.isEmpty(ShipVia)) params.setValue("ShipVia", ShipVia);
		if (!StringUtils.isEmpty(SortBy)) params.setValue("SortBy", SortBy);
		if (!StringUtils.isEmpty(SortOrder)) params.setValue("SortOrder", SortOrder);
		if (!StringUtils.isEmpty(SourceAcount)) params.setValue("SourceAcount", SourceAcount);
		if (!StringUtils.isEmpty(SourceAcountType)) params.setValue("SourceAcountType", SourceAcountType);
		if (!StringUtils.isEmpty(StartDate)) params.setValue("StartDate", StartDate);
		if (!StringUtils.isEmpty(StartDueDate)) params.setValue("StartDueDate", StartDueDate);
		if (!StringUtils.isEmpty(SummarizeColumnsBy)) params.setValue("SummarizeColumnsBy", SummarizeColumnsBy);
		if (!StringUtils.isEmpty(Term)) params.setValue("Term", Term);
		if (!StringUtils.isEmpty(Vendor)) params.setValue("Vendor", Vendor);

		// Include the report type in the params node.
		params.setValue("reporttype", ds.getStringValue("ReportType"));
		
		// Set the PushType to Columns to retrieve details about the report.
		params.setValue("PushType", "columns");
		// The list is emptied before the query so rows from an earlier call on this instance do
		// not mix with this run's results.
		rows.clear();
		
		// Execute the report retrieve command and request a QueryResult[].
		QueryResult[] resultSet = ((ExecutableRequest) ds).executeQuery(new QuickBooksReportRetrieve(), params);
		
		// Throw an exception if the result set is empty or null.
		if (resultSet == null || resultSet.length == 0) {
			// Only the first element of the result array is read below. A null or empty array
			// means no column metadata exists, so no schema could be built.
			throw new OperationException("A problem was encountered while creating the report schema. Unable to retrieve column metadata." );
		}
		
		// Open a new buffer to hold the schema contents. 
		StringBuilder schemaBuf = new StringBuilder();
		// This opening root element is closed by the final append. The GET script opened further
		// down nests inside it.
		schemaBuf.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">\r\n");
		
		// Append script header information.
		schemaBuf.append("\r\n");
		// Both values are XML-escaped because they go into attribute values. A period is always
		// appended to the description.
		schemaBuf.append("  <rsb:info title=\"" + StringUtils.escapeXml(reportName) + "\" description=\"" + StringUtils.escapeXml(reportDescription) + ".\">\r\n");
		
		// Indentation used for the attribute and input lines.
		String indentation = "    ";
		
		// Iterate through the Metadata rows and populate the RSD file.
		Vector<String> vecColumns = new Vector<String>();
		// Each index c pairs the c-th column name with the c-th column type in the first result.
		// Every pass adds exactly one entry to vecColumns, so the later mapping loop can use the
		// same index.
		for (int c = 0; c < resultSet[0].getCount("qb:columnname"); c++) {
			// Store the column name.
			String columnName = resultSet[0].getValue("qb:columnname", c);
			String columnType = resultSet[0].getValue("qb:columntype", c);
			
			// Test for a distinct column name.
			columnName = getDistinctColumnName(vecColumns, columnName);
			// The lower-case form is stored so later duplicates are detected regardless of case.
			// The call mapping below also uses these lower-case names, while the attribute
			// declaration keeps the returned case plus any numeric suffix.
			vecColumns.add(columnName.toLowerCase());
			
			// Determine the best data type for this column.
			String xsType = "string";
			// Only the Money type maps to double; every other column type, including unknown ones,
			// is declared as string.
			if (columnType.equals("Money"))	xsType = "double";				
			
			// Retrieve the field properties and construct the RSD file.				
			schemaBuf.append(indentation + "<attr name=\"" + StringUtils.escapeXml(columnName) + "\" xs:type=\"" + xsType + "\" readonly=\"true\" desc=\"A column for " + StringUtils.escapeXml(columnName) + " containing " + StringUtils.escapeXml(columnType) + " data.\" />\r\n");
		}		 
		// Populate the optional inputs based on the report type.		
		schemaBuf.append("\r\n");
		
		// Fifteen summary report types share StartDate, EndDate and DateMacro, with further inputs
		// added by the nested checks. For example, TrialBalance gets only the three date inputs
		// plus AccountingMethod, because it is absent from the Customer group and the aging group.
		// A report type in none of the three branches gets no input declarations at all.
		if (reportType.equals("AgedPayables") || reportType.equals("TrialBalance") || reportType.equals("CashFlow") || reportType.equals("ItemSales") || reportType.equals("DepartmentSales") || reportType.equals("ClassSales") || reportType.equals("ProfitAndLoss") || reportType.equals("BalanceSheet") || reportType.equals("CustomerIncome") || reportType.equals("CustomerSales") || reportType.equals("CustomerBalance") || reportType.equals("VendorExpenses") || reportType.equals("VendorBalance") || reportType.equals("InventoryValuationSummary") || reportType.equals("AgedReceivables")) {
			// StartDate, EndDate, DateMacro
			schemaBuf.append(formatInput(indentation + START_DATE_INPUT + "\r\n", StartDate));
			schemaBuf.append(formatInput(indentation + END_DATE_INPUT + "\r\n", EndDate));
			schemaBuf.append(formatInput(indentation + DATE_MACRO_INPUT + "\r\n", DateMacro));
			
			// AccountingMethod
			if (reportType.equals("TrialBalance") || reportType.equals("ItemSales") || reportType.equals("DepartmentSales") || reportType.equals("ClassSales") || reportType.equals("ProfitAndLoss") || reportType.equals("BalanceSheet") || reportType.equals("CustomerIncome") || reportType.equals("CustomerSales")) {
				// Eight of the fifteen summary types take an accounting method.
				schemaBuf.append(formatInput(indentation + ACCOUNTING_METHOD_INPUT + "\r\n", AccountingMethod));
			}
			
			// Customer, Vendor, Item, Class, Department
			if (reportType.equals("AgedPayables") || reportType.equals("CashFlow") || reportType.equals("ItemSales") || reportType.equals("DepartmentSales") || reportType.equals("ClassSales") || reportType.equals("ProfitAndLoss") || reportType.equals("BalanceSheet") || reportType.equals("CustomerIncome") || reportType.equals("CustomerSales") || reportType.equals("CustomerBalance") || reportType.equals("VendorExpenses") || reportType.equals("VendorBalance") || reportType.equals("InventoryValuationSummary") || reportType.equals("AgedReceivables")) {
				// This group holds every summary type except TrialBalance.
				schemaBuf.append(formatInput(indentation + CUSTOMER_INPUT + "\r\n", Customer));
				schemaBuf.append(formatInput(indentation + VENDOR_INPUT + "\r\n", Vendor));
				schemaBuf.append(formatInput(indentation + ITEM_INPUT + "\r\n", Item));
				schemaBuf.append(formatInput(indentation + CLASS_INPUT + "\r\n", Class));
				schemaBuf.append(formatInput(indentation + DEPARTMENT_INPUT + "\r\n", Department));
			}
			
			// AgingPeriod and NumPeriods
			if (reportType.equals("AgedPayables") || reportType.equals("AgedReceivables")) {
				// Only the two aged summary types get the aging period and period count.
				schemaBuf.append(formatInput(indentation + AGING_PERIOD_INPUT + "\r\n", AgingPeriod));
				schemaBuf.append(formatInput(indentation + NUM_PERIODS_INPUT + "\r\n", NumPeriods));
			}
		}
		else if (reportType.equals("AgedPayableDetail") || reportType.equals("AgedReceivableDetail") || reportType.equals("VendorBalanceDetail") || reportType.equals("CustomerBalanceDetail")) {
			// StartDueDate, EndDueDate, ReportDate, AgingMethod
			schemaBuf.append(formatInput(indentation + START_DUE_DATE_INPUT + "\r\n", StartDueDate));
			// The four detail report types share the due-date range, report date and aging method
			// inputs. The else-if chain below then adds the extras for the one matching type; each
			// of the four has its own branch.
			schemaBuf.append(formatInput(indentation + END_DUE_DATE_INPUT + "\r\n", EndDueDate));
			schemaBuf.append(formatInput(indentation + REPORT_DATE_INPUT + "\r\n", ReportDate));
			schemaBuf.append(formatInput(indentation + AGING_METHOD_INPUT + "\r\n", AgingMethod));
			
			// VendorBalanceDetail specific
			if (reportType.equals("VendorBalanceDetail")) {
				// DateMacro, DueDateMacro, Vendor, Term, Department, AP Paid, SortBy, SortOrder
				schemaBuf.append(formatInput(indentation + DATE_MACRO_INPUT + "\r\n", DateMacro));
				// VendorBalanceDetail is the only detail type that gets both date macros and the
				// AP paid filter.
				schemaBuf.append(formatInput(indentation + DUE_DATE_MACRO_INPUT + "\r\n", DueDateMacro));
				schemaBuf.append(formatInput(indentation + VENDOR_INPUT + "\r\n", Vendor));
				schemaBuf.append(formatInput(indentation + TERM_INPUT + "\r\n", Term));
				schemaBuf.append(formatInput(indentation + DEPARTMENT_INPUT + "\r\n", Department));
				schemaBuf.append(formatInput(indentation + AP_PAID_INPUT + "\r\n", APPaid));
				schemaBuf.append(formatInput(indentation + SORT_BY_INPUT + "\r\n", SortBy));
				schemaBuf.append(formatInput(indentation + SORT_ORDER_INPUT + "\r\n", SortOrder));
			}
 
			else if (reportType.equals("CustomerBalanceDetail")) {
				// SortBy, SortOrder, Customer, Term, Department, AR Paid, ShipVia
				schemaBuf.append(formatInput(indentation + SORT_BY_INPUT + "\r\n", SortBy));
				// CustomerBalanceDetail gets the AR paid filter and ShipVia but no date macros.
				schemaBuf.append(formatInput(indentation + SORT_ORDER_INPUT + "\r\n", SortOrder));
				schemaBuf.append(formatInput(indentation + CUSTOMER_INPUT + "\r\n", Customer));
				schemaBuf.append(formatInput(indentation + TERM_INPUT + "\r\n", Term));
				schemaBuf.append(formatInput(indentation + DEPARTMENT_INPUT + "\r\n", Department));
				schemaBuf.append(formatInput(indentation + AR_PAID_INPUT + "\r\n", ARPaid));
				schemaBuf.append(formatInput(indentation + SHIP_VIA_INPUT + "\r\n", ShipVia));
			}
			
			else if (reportType.equals("AgedReceivableDetail")) {
				// Customer, Term, PastDue, AgingPeriod, NumPeriods, ShipVia
				schemaBuf.append(formatInput(indentation + CUSTOMER_INPUT + "\r\n", Customer));
				// AgedReceivableDetail gets a Customer filter that AgedPayableDetail lacks;
				// otherwise their extra inputs are the same.
				schemaBuf.append(formatInput(indentation + TERM_INPUT + "\r\n", Term));
				schemaBuf.append(formatInput(indentation + PAST_DUE_INPUT + "\r\n", PastDue));
				schemaBuf.append(formatInput(indentation + AGING_PERIOD_INPUT + "\r\n", AgingPeriod));
				schemaBuf.append(formatInput(indentation + NUM_PERIODS_INPUT + "\r\n", NumPeriods));
				schemaBuf.append(formatInput(indentation + SHIP_VIA_INPUT + "\r\n", ShipVia));
			}
			
			else if (reportType.equals("AgedPayableDetail")) {
				// Term, PastDue, AgingPeriod, NumPeriods, ShipVia
				schemaBuf.append(formatInput(indentation + TERM_INPUT + "\r\n", Term));
				// Same as the AgedReceivableDetail extras without the Customer input.
				schemaBuf.append(formatInput(indentation + PAST_DUE_INPUT + "\r\n", PastDue));
				schemaBuf.append(formatInput(indentation + AGING_PERIOD_INPUT + "\r\n", AgingPeriod));
				schemaBuf.append(formatInput(indentation + NUM_PERIODS_INPUT + "\r\n", NumPeriods));
				schemaBuf.append(formatInput(indentation + SHIP_VIA_INPUT + "\r\n", ShipVia));
			}
		}
		else if (reportType.equals("ProfitAndLossDetail") || reportType.equals("GeneralLedger")) {
			// StartDate, EndDate, DateMacro
			schemaBuf.append(formatInput(indentation + START_DATE_INPUT + "\r\n", StartDate));
			// ProfitAndLossDetail and GeneralLedger share the date inputs and the longer filter
			// list appended after the branch.
			schemaBuf.append(formatInput(indentation + END_DATE_INPUT + "\r\n", EndDate));
			schemaBuf.append(formatInput(indentation + DATE_MACRO_INPUT + "\r\n", DateMacro));
			
			// ProfitAndLossDetail gets PaymentMethod, while GeneralLedger, the only other type
			// reaching here, gets the source account filters.
			if (reportType.equals("ProfitAndLossDetail")) {
				// PaymentMethod
				schemaBuf.append(formatInput(indentation + PAYMENT_METHOD_INPUT + "\r\n", PaymentMethod));
			} else {
				schemaBuf.append(formatInput(indentation + SOURCE_ACCOUNT_INPUT + "\r\n", SourceAcount));
				schemaBuf.append(formatInput(indentation + SOURCE_ACCOUNT_TYPE_INPUT + "\r\n", SourceAcountType));
			}
			
			// AccountingMethod, SortBy, SortOrder, Customer, Vendor, Class, Department, Account, AccountType
			schemaBuf.append(formatInput(indentation + ACCOUNTING_METHOD_INPUT + "\r\n", AccountingMethod));					
			// Written for both types after the type-specific inputs, so their relative order in
			// the file is fixed.
			schemaBuf.append(formatInput(indentation + SORT_BY_INPUT + "\r\n", SortBy));		
			schemaBuf.append(formatInput(indentation + SORT_ORDER_INPUT + "\r\n", SortOrder));
			schemaBuf.append(formatInput(indentation + CUSTOMER_INPUT + "\r\n", Customer));
			schemaBuf.append(formatInput(indentation + VENDOR_INPUT + "\r\n", Vendor));
			schemaBuf.append(formatInput(indentation + CLASS_INPUT + "\r\n", Class));
			schemaBuf.append(formatInput(indentation + DEPARTMENT_INPUT + "\r\n", Department));
			schemaBuf.append(formatInput(indentation + ACCOUNT_INPUT + "\r\n", Account));
			schemaBuf.append(formatInput(indentation + ACCOUNT_TYPE_INPUT + "\r\n", AccountType));		
		}
		
		// Append script footer information.
		schemaBuf.append("\r\n");
		// Closes the info block; the attribute and input lines above must all come before this
		// line.
		schemaBuf.append("  </rsb:info>\r\n");

		// Write out additional useful attributes.
		schemaBuf.append("\r\n");
		schemaBuf.append("  <!-- Table specific information -->\r\n");
		// The report type is written as a fixed value in the script, so the generated schema
		// always runs the report type it was built for.
		schemaBuf.append("  <rsb:set attr=\"reporttype\" value=\"" + StringUtils.escapeXml(reportType) + "\"/>\r\n");

		schemaBuf.append("\r\n");
		schemaBuf.append("<!-- Operation definitions -->\r\n");
		// This nested script handles GET requests; it is closed before the root element.
		schemaBuf.append("<rsb:script method=\"GET\">\r\n");
		schemaBuf.append("\r\n");
		
		// Columns and SummarizeColumnsBy are not offered as inputs. When given at generation time,
		// they are fixed into the GET script instead, so later calls use the same column layout
		// the metadata query returned.
		if (!StringUtils.isEmpty(Columns))
			schemaBuf.append("  <rsb:set attr=\"_input.Columns\" value=\"" + StringUtils.escapeXml(Columns) + "\"/>\r\n");
		if (!StringUtils.isEmpty(SummarizeColumnsBy))
			schemaBuf.append("  <rsb:set attr=\"_input.SummarizeColumnsBy\" value=\"" + StringUtils.escapeXml(SummarizeColumnsBy) + "\"/>\r\n");
			
		// The operation called here returns column values by position, and the sets inside map
		// them to named attributes before each push.
		schemaBuf.append("  <rsb:call op=\"quickbooksonlineadoOnlineExecuteReport\">\r\n");
		// Add the column names
		for (int i = 0; i < resultSet[0].getCount("qb:columnname"); i++) {
			// Positions are 1-based in the value name. For example, the third column, index 2, is
			// read from ColumnValue3, and def() supplies a value when that column is missing.
			schemaBuf.append("    <rsb:set attr=\"" + StringUtils.escapeXml(vecColumns.get(i)) + "\" value=\"[ColumnValue" + (i + 1) + " | def()]\" />\r\n");
		}
		// Each push emits one row with the attributes set above.
		schemaBuf.append("    <rsb:push />\r\n");
		schemaBuf.append("  </rsb:call>\r\n");
		schemaBuf.append("</rsb:script>\r\n");
		schemaBuf.append("\r\n");
		// Closes the root element opened before the info block.
		schemaBuf.append("</rsb:script>");
				
		// Write out the schema file.
		StringUtils.writeSchemaFile(ds, schemaBuf.toString(), schemaFileName, false);		
		
		// Set the output message.
		ds.setStringValue("result", "success");
		// Outputs report success, the full schema path, and the number of columns found in the
		// metadata.
		ds.setStringValue("schemafile", schemaLocation);
		ds.setStringValue("columns", "" +  resultSet[0].getCount("qb:columnname"));
		// The named value's label uses the report name with the .rsd extension, matching the file
		// name written above.
		ds.putNamedValue("Schema: " + reportName + ".rsd", "The schema " + schemaLocation + " was created.");
		// Called last, after every output value has been set.
		ds.commitChanges();
	}

	// Returns true if the file name resolves to a location inside the given folder.
	private static boolean isInsideFolder(String folder, String fileName) throws IOException {
		// Canonical paths resolve "." and ".." and symbolic links, so a name like "../x" is judged
		// by where it actually lands. For example, with Location /data/reports, a report name of
		// "../x" resolves to /data/x.rsd, which is outside the folder, so the method returns
		// false.
		File base = new File(folder).getCanonicalFile();
		File target = new File(base, fileName).getCanonicalFile();
		String basePath = base.getPath();
		// A separator is added so the prefix test matches whole folder names. Without it, a target
		// under /data/reports2 would pass as inside /data/reports. A base that already ends in a
		// separator, such as a root folder, is used unchanged.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getPath().startsWith(basePath);
	}

	// Appends a number to the column name until its lower-case form is not yet in the list.
	private String getDistinctColumnName(Vector<String> vec, String strColName) {

		// The lookup uses the lower-case form because the list holds lower-case names, while the
		// returned name keeps the caller's case.
		String colName = strColName.toLowerCase();
		String colNum = "";
		int i = 1;
		// The first suffix tried is 2, not 1. For three columns all named Total, the first is
		// returned as Total, the second as Total2, and the third as Total3, because total and then
		// total2 are already taken when the third is checked.
		while (vec.contains(colName + colNum)) {
			i++;
			colNum = "" + i;
		}
		
		// Returns the name unchanged when it is not yet taken; the caller must add the lower-case
		// result to the list to reserve it.
		return strColName + colNum;
		
	}
}
