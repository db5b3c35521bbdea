/*
 * Lists the deleted records of one named table. describe returns a fixed XML description of the
 * inputs (a required table and two optional modified-date bounds) and a wildcard output. execute
 * builds request parameters from the data source and maps the lower-cased table name to a record
 * type and one of two search operations. It runs that search with this object as the callback.
 * Each addResult call stores a copy of one record in the inherited rows list, using the connection
 * field that execute sets first. execute then walks rows and writes each record back to the data
 * source as an output row.
 */
package ObteRa;

public class DeletedRowsQuery extends EntityQueryHelper implements Describable, Operation
{
	/**
	 * Builds the description with one append per element; the text reads no fields, so it can be
	 * called before or after execute.
	 */
	public String describe()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("<rsb:info                            desc='Gets the deleted rows from the specified table in QuickBooks.'>");
		sb.append("<input name='table'                  desc='The table to get deleted items from.' required='true' />");
		sb.append("<input name='endmodifieddate'        desc='Latest modified date to search for. Limits the search to records modified on or before this date.  When setting the value of a date property, the formats MM-DD-YY, MM-DD-YYYY, MM/DD/YY, and MM/DD/YYYY are also acceptable. Dates in these formats will be automatically parsed and stored in YYYY-MM-DD format.'/>");
		sb.append("<input name='startmodifieddate'      desc='Earliest modified date to search for. Limits the search to records modified on or after this date. When setting the value of a date property, the formats MM-DD-YY, MM-DD-YYYY, MM/DD/YY, and MM/DD/YYYY are also acceptable. Dates in these formats will be automatically parsed and stored in YYYY-MM-DD format.'/>");
		sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
		sb.append("</rsb:info>");

		return sb.toString();
	}

	/**
	 * Runs in four stages: parameter setup, table mapping, the search call, then output of the
	 * collected rows. A table missing from the chain below ends in a ProcessingException before
	 * any search runs.
	 */
	public void execute(DataSource ds)
		throws ApiException
	{
		// Stored before execute because addResult reads connection to create each row node.
		connection = ds;

		// The context node starts as a copy of the root node's values and then receives the
		// connection settings. The clears below come after that step, so the cache, index and
		// location keys are gone even when populateConnectionProps added them.
		QueryResult params = ds.getContextNode();
		params.copyFrom(ds.getRootNode());
		QbConnectionSettings.populateConnectionProps(ds, params);

		// Get rid of other connection props
		// Only the cache, index and location settings are stripped from the operation's inputs; other
		// keys stay.
		params.clear("autocache");
		params.clear("cachedriver");
		params.clear("cacheconnection");
		params.clear("autoindex");
		params.clear("indexlocation");
		params.clear("location");

		// The table name is read from the data source itself, not from params; a null or empty
		// name fails at once with a ProcessingException.
		String strTableName = ds.getStringValue("table");

		if (StringUtils.isEmpty(strTableName))
			throw new ProcessingException("The table must be specified to perform the get.");

		// These start empty, and qbcall stays empty unless a branch below matches. Matching is on
		// the lower-cased name, so Invoices and INVOICES both select Invoice, while invoice
		// matches nothing. List tables use qbSearchDeletedEntities and transaction tables use
		// qbSearchDeletedTransactions.
		String strTxntype = "";
		String category = "";
		String qbcall = "";

		// get lists
		if (strTableName.toLowerCase().equals("accounts"))
		{
			strTxntype = "Account";
			category = "List";
			qbcall = "qbSearchDeletedEntities";
		}
		else if (strTableName.toLowerCase().equals("class"))
		{
			strTxntype = "Class";
			category = "List";
			qbcall = "qbSearchDeletedEntities";
		}
		else if (strTableName.toLowerCase().equals("companyinfo"))
		{
			strTxntype = "Company";
			category = "List";
			qbcall = "qbSearchDeletedEntities";
		}
		else if (strTableName.toLowerCase().equals("customers"))
		{
			strTxntype = "Customer";
			category = "List";
			qbcall = "qbSearchDeletedEntities";
		}
		else if (strTableName.toLowerCase().equals("datedriventerms"))
		{
			strTxntype = "DateDrivenTerms";
			category = "List";
			qbcall = "qbSearchDeletedEntities";
		}
		else if (strTableName.toLowerCase().equals("employees"))
		{
			strTxntype = "Employee";
			category = "List";
			qbcall = "qbSearchDeletedEntities";
		}
		else if (strTableName.toLowerCase().equals("items"))
		{
			strTxntype = "Item";
			category = "List";
			qbcall = "qbSearchDeletedEntities";
		}
		else if (strTableName.toLowerCase().equals("salesrep"))
		{
			strTxntype = "SalesRep";
			category = "List";
			qbcall = "qbSearchDeletedEntities";
		}
		else if (strTableName.toLowerCase().equals("standardterms"))
		{
			strTxntype = "StandardTerms";
			category = "List";
			qbcall = "qbSearchDeletedEntities";
		}
		else if (strTableName.toLowerCase().equals("vendors"))
		{
			strTxntype = "Vendor";
			category = "List";
			qbcall = "qbSearchDeletedEntities";
		}
		// get transactions
		else if (strTableName.toLowerCase().equals("billpayments"))
		{
			strTxntype = "BillPayment";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("bills"))
		{
			strTxntype = "Bill";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("checks"))
		{
			strTxntype = "Check";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("creditmemos"))
		{
			strTxntype = "CreditMemo";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("deposits"))
		{
			strTxntype = "Deposit";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("estimates"))
		{
			strTxntype = "Estimate";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("invoices"))
		{
			strTxntype = "Invoice";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("purchaseorders"))
		{
			strTxntype = "PurchaseOrder";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("receivepayments"))
		{
			strTxntype = "ReceivePayment";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("salesorders"))
		{
			strTxntype = "SalesOrder";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("salesreceipts"))
		{
			strTxntype = "SalesReceipt";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("timetracking"))
		{
			strTxntype = "TimeTracking";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("vehiclemileage"))
		{
			strTxntype = "VehicleMileage";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("vendorcredits"))
		{
			strTxntype = "VendorCredit";
			category = "Transaction";
			qbcall = "qbSearchDeletedTransactions";
		}
		// get line items
		else if (strTableName.toLowerCase().equals("billexpenseitems"))
		{
			// Line-item tables reuse the type of their parent record; billexpenseitems and
			// billlineitems both set Bill, LineItem and the transaction search.
			strTxntype = "Bill";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("billlineitems"))
		{
			strTxntype = "Bill";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("billpaymentsapplied"))
		{
			strTxntype = "BillPayment";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("checkexpenseitems"))
		{
			strTxntype = "Check";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("checklineitems"))
		{
			strTxntype = "Check";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("creditmemolineitems"))
		{
			strTxntype = "CreditMemo";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("depositlineitems"))
		{
			strTxntype = "Deposit";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("estimatelineitems"))
		{
			strTxntype = "Estimate";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("invoicelineitems"))
		{
			strTxntype = "Invoice";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("itemlineitems"))
		{
			// itemlineitems is the only line-item table that uses the entity search, so its rows
			// take their id from qb:listid rather than qb:txnid.
			strTxntype = "Item";
			category = "LineItem";
			qbcall = "qbSearchDeletedEntities";
		}
		else if (strTableName.toLowerCase().equals("purchaseorderlineitems"))
		{
			strTxntype = "PurchaseOrder";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("receivepaymentsapplied"))
		{
			strTxntype = "ReceivePayment";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("salesorderlineitems"))
		{
			strTxntype = "SalesOrder";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("salesreceiptlineitems"))
		{
			strTxntype = "SalesReceipt";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("vendorcreditexpenseitems"))
		{
			strTxntype = "VendorCredit";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}
		else if (strTableName.toLowerCase().equals("vendorcreditlineitems"))
		{
			strTxntype = "VendorCredit";
			category = "LineItem";
			qbcall = "qbSearchDeletedTransactions";
		}

		// An unrecognized table leaves qbcall empty and is rejected here, before any parameter is
		// set for the search.
		if (StringUtils.isEmpty(qbcall))
			throw new ProcessingException("The table may not get deleted items.");

		// The same type name goes into both querytype and txntype. The search is then resolved by
		// name through helper and run against params, and each record comes back to this object
		// through addResult.
		params.setValue("querytype", strTxntype);
		params.setValue("txntype", strTxntype);

		((ExecutableRequest)ds).execute(helper.resolveOperation(qbcall), params, this);

		// rows is filled by addResult callbacks during execute, so the loop sees every returned
		// record.
		for (int i = 0; i < rows.size(); i++)
		{
			// Each stored row is a copy made by addResult, so its values are read here after the
			// whole search has finished.
			QueryResult node = (QueryResult)rows.get(i);

			String[] attrs = node.getAttributeNames("*").toArray(new String[0]);
			for (int j = 0; j < attrs.length; j++)
			{
				String name = attrs[j];
				// Only attributes with the qb: prefix are copied, each under the text after the
				// first colon at value index 0. For example, qb:txnid with value 42-1 is written
				// as txnid = 42-1, and an attribute without the prefix is left out.
				if (name.startsWith("qb:"))
				{
					// set the attribute to the name without the prefix
					ds.setStringValueAt(name.substring(name.indexOf(":")+1), node.getValue(name, 0), 0);
				}
			}

			// The id column comes from qb:listid for entity searches and from qb:txnid for
			// transaction searches; when that value is null or empty, id is not set for this row.
			if (qbcall.equals("qbSearchDeletedEntities"))
			{
				if (!StringUtils.isEmpty(node.getValue("qb:listid")))
					ds.setStringValue("id", node.getValue("qb:listid"));
			}
			else if (qbcall.equals("qbSearchDeletedTransactions"))
			{
				if (!StringUtils.isEmpty(node.getValue("qb:txnid")))
					ds.setStringValue("id", node.getValue("qb:txnid"));
			}

			// Commits once per stored row, after all its columns and its id have been set.
			ds.commitChanges();
		}
	}

	/**
	 * Callback used by execute; copies the node into a fresh context node so later reuse of
	 * the source node does not change stored rows.
	 */
	public void addResult(QueryResult node)
		throws ApiException
	{
		// Relies on connection having been assigned at the top of execute; each call adds one row,
		// and rows keeps them in arrival order.
		QueryResult datanode = connection.getContextNode();
		datanode.copyFrom(node);

		rows.add(datanode);
	}
}
