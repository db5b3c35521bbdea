/*
 * Runs a QuickBooks report and writes its rows back to the caller as records. execute copies each
 * non-empty report input from the data source onto its context node, rewrites the four date inputs
 * as yyyy-MM-dd, and hands the request to QuickBooksReportRetrieve with this object as callback.
 * That callback, addResult, appends each returned row to the inherited rows collection, which
 * execute then walks to copy every qb:ColumnValue attribute onto the source and commit one record
 * per row. getDescription lists the accepted inputs, whose names must match the keys execute
 * reads.
 */
package ObteRa;

/**
 * Works through the request, connection and rows fields from EntityQueryHelper; each execute
 * overwrites the first two and clears rows, so two overlapping calls on one instance would share
 * these fields.
 */
public class QuickBooksReport extends EntityQueryHelper implements Describable,Operation {

public void execute(DataSource src) throws ApiException {
    

    request = src.getContextNode();
    // connection is the same source, read right below to choose the report name.
    connection = src;                            

    // Connection settings are applied to the request before any report input is added.
    QbConnectionSettings.populateConnectionProps(src,request);
    
    // Date inputs are held in locals instead of copied straight across so they can be reformatted
    // after the other inputs are set; each stays empty if its input is empty.
    String startDate = "";
    String endDate = "";
    String startDueDate = "";
    String endDueDate = "";
    

    // The report to run is the reportname input, or else the reporttype a table script sets; it
    // is always set, even when empty.
    request.setValue("reporttype",StringUtils.isEmpty(connection.getStringValue("reportname")) ? connection.getStringValue("reporttype") : connection.getStringValue("reportname"));

    // Each optional filter is copied only when non-empty, under the same name it has in
    // getDescription, so a missing input adds nothing to the request.
    if (!(StringUtils.isEmpty(src.getStringValue("Account")))) {
    	request.setValue("Account", src.getStringValue("Account"));  
    }
    

    if (!(StringUtils.isEmpty(src.getStringValue("AccountType")))) {
    	request.setValue("AccountType", src.getStringValue("AccountType"));
    }
				
    
    if (!(StringUtils.isEmpty(src.getStringValue("AccountingMethod")))) {
    	request.setValue("AccountingMethod", src.getStringValue("AccountingMethod"));
    }
    

    if (!(StringUtils.isEmpty(src.getStringValue("AgingMethod")))) {
    	request.setValue("AgingMethod", src.getStringValue("AgingMethod"));
    }
    

    if (!(StringUtils.isEmpty(src.getStringValue("AgingPeriod")))) {
    	request.setValue("AgingPeriod", src.getStringValue("AgingPeriod"));
    }
    

    if (!(StringUtils.isEmpty(src.getStringValue("APPaid")))) {
    	request.setValue("APPaid", src.getStringValue("APPaid"));
    }
    

    if (!(StringUtils.isEmpty(src.getStringValue("ARPaid")))) {
    	request.setValue("ARPaid", src.getStringValue("ARPaid"));
    }
    

    if (!(StringUtils.isEmpty(src.getStringValue("Class")))) {
    	request.setValue("Class", src.getStringValue("Class"));
    }
    

    if (!(StringUtils.isEmpty(src.getStringValue("Columns")))) {
    	request.setValue("Columns", src.getStringValue("Columns"));
    }
    

    if (!(StringUtils.isEmpty(src.getStringValue("Customer")))) {
    	request.setValue("Customer", src.getStringValue("Customer"));
    }
    

    if (!(StringUtils.isEmpty(src.getStringValue("DateMacro")))) {
    	request.setValue("DateMacro", src.getStringValue("DateMacro"));
    }
    
    if (!(StringUtils.isEmpty(src.getStringValue("Department")))) {
    	request.setValue("Department", src.getStringValue("Department"));
    }
      if (!(StringUtils.isEmpty(src.getStringValue("DueDateMacro")))) {
    	  request.setValue("DueDateMacro", src.getStringValue("DueDateMacro"));
      }
    
    if (!(StringUtils.isEmpty(src.getStringValue("Employee")))) {
    	request.setValue("Employee", src.getStringValue("Employee"));
    }
    
    // Captured for reformatting later rather than set here.
    if (!(StringUtils.isEmpty(src.getStringValue("EndDate")))) {
    	endDate = src.getStringValue("EndDate");
       }
    
    if (!(StringUtils.isEmpty(src.getStringValue("EndDueDate")))) {
    	endDueDate = src.getStringValue("EndDueDate");
      }
    
    if (!(StringUtils.isEmpty(src.getStringValue("Item")))) {
    	request.setValue("Item", src.getStringValue("Item"));
    }
    
    if (!(StringUtils.isEmpty(src.getStringValue("NumPeriods")))) {
    	request.setValue("NumPeriods", src.getStringValue("NumPeriods"));
   }
    
    if (!(StringUtils.isEmpty(src.getStringValue("PastDue")))) {
    	request.setValue("PastDue", src.getStringValue("PastDue"));
    }
    
    if (!(StringUtils.isEmpty(src.getStringValue("PaymentMethod")))) {
    	request.setValue("PaymentMethod", src.getStringValue("PaymentMethod"));
     }

    if (!(StringUtils.isEmpty(src.getStringValue("ReportDate")))) {
    	request.setValue("ReportDate", src.getStringValue("ReportDate"));   
     }

    if (!(StringUtils.isEmpty(src.getStringValue("ShipVia")))) {
    	request.setValue("ShipVia", src.getStringValue("ShipVia"));     
     }

    if (!(StringUtils.isEmpty(src.getStringValue("SortBy")))) {
    	request.setValue("SortBy", src.getStringValue("SortBy"));     
      }
          

    if (!(StringUtils.isEmpty(src.getStringValue("SortOrder")))) {
    	request.setValue("SortOrder", src.getStringValue("SortOrder"));    
      }

    // The input name is spelled SourceAcount both here and in getDescription; the two spellings
    // must stay identical for a value supplied under the described name to be read.
    if (!(StringUtils.isEmpty(src.getStringValue("SourceAcount")))) {
    	request.setValue("SourceAcount", src.getStringValue("SourceAcount"));
      }

    if (!(StringUtils.isEmpty(src.getStringValue("SourceAcountType")))) {
    	request.setValue("SourceAcountType", src.getStringValue("SourceAcountType"));
      }
    

    if (!(StringUtils.isEmpty(src.getStringValue("StartDate")))) {
    	startDate = src.getStringValue("StartDate");
        }
    

    if (!(StringUtils.isEmpty(src.getStringValue("StartDueDate")))) {
    	startDueDate = src.getStringValue("StartDueDate");
        }
    

    if (!(StringUtils.isEmpty(src.getStringValue("SummarizeColumnsBy")))) {
    	request.setValue("SummarizeColumnsBy", src.getStringValue("SummarizeColumnsBy"));
    }  

    if (!(StringUtils.isEmpty(src.getStringValue("Term")))) {
    	request.setValue("Term", src.getStringValue("Term"));
    }  

    if (!(StringUtils.isEmpty(src.getStringValue("Vendor")))) {
    	request.setValue("Vendor", src.getStringValue("Vendor"));
    }  

    // Set on every run regardless of the inputs.
    request.setValue("PushType", "rows");
                                                                        
    if (!StringUtils.isEmpty(endDate)) {
    	// DateFormatter.parse reads the caller's date text and format rewrites it as a four-digit
    	// year, month and day joined by hyphens, the only date form placed on the request.
    	request.setValue("EndDate",DateFormatter.parse(endDate).format("yyyy-MM-dd"));
    }
    if (!StringUtils.isEmpty(endDueDate)) {
    	request.setValue("EndDueDate",DateFormatter.parse(endDueDate).format("yyyy-MM-dd"));
    }
    if (!StringUtils.isEmpty(startDate)) {
    	request.setValue("StartDate",DateFormatter.parse(startDate).format("yyyy-MM-dd"));
    }
    if (!StringUtils.isEmpty(startDueDate)) {
    	request.setValue("StartDueDate",DateFormatter.parse(startDueDate).format("yyyy-MM-dd"));
    }
                                                                        
    // Rows is instance state filled by addResult during execute, so it must be emptied first
    // or rows from an earlier run would be written again.
    rows.clear(); 
    ((ExecutableRequest)src).execute(new QuickBooksReportRetrieve(), request,  this);
        
    //for each row, extract out the returned column names/values and write them out
    //to attributes.                                                                            

    for(int i=0; i < rows.size(); i++) {
         // rows holds exactly what addResult received during the execute call above, in arrival
         // order.
         QueryResult curRes = (QueryResult) rows.elementAt(i);
         // Only attributes whose names match the qb:ColumnValue pattern are copied; any other
         // attributes on a row are left behind.
         String [] colVals = curRes.getAttributeNames("qb:ColumnValue*").toArray(new String[0]);
         for(int ind = 0; ind < colVals.length; ind++) {
           // substring(3) drops the "qb:" prefix, so qb:ColumnValueAmount is written as
           // ColumnValueAmount.
           src.setStringValue(colVals[ind].substring(3), curRes.getValue(colVals[ind]));
         }
         // Committing inside the loop produces one output record per report row; with no rows
         // nothing is committed.
         src.commitChanges(); 
    }

} 

/**
 * Describes the inputs this operation accepts.
 */
public String getDescription() {
    // Built fresh on each call; reporttype is not listed, since execute only falls back to it when
    // reportname is empty.
    StringBuffer sb = new StringBuffer();
sb.append("<rsb:info                     desc='Searches for an entity in QuickBooks given an object type and entity name.'>"); 
// When both are present, reportname takes priority over reporttype in execute.
sb.append("<input name='reportname'      desc='The name of the report to execute.' />");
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
// The values attribute lists the accepted choices; execute forwards whatever text is given without
// checking it against this list.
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
// Output is declared with a wildcard because the column names come from each row's ColumnValue
// attributes rather than a fixed list.
sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
sb.append("</rsb:info>");
return sb.toString();
}

//method addResult : for each row adds it to an instance level collection
public void addResult(QueryResult curRes) throws ApiException {
    // Called back during execute once for each result row, in the order they arrive.
    rows.add(curRes);
}

}
