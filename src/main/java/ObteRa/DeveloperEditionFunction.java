package ObteRa;

class DeveloperEditionFunction extends ScriptFunction {
	
	@Override
	public String getEdition(QueryResult r, CallContext s, String[] args, String[] args2) throws ApiException{
		// Only a single argument equal to "EDITION", in any case, gives an edition string;
		// anything else, including null, gives "".
		if(args != null && args.length ==1 && args[0].equalsIgnoreCase("EDITION")){
			int dataBitType = 0;
			// Only an exact "x86" architecture is reported as 32-bit; every other value is
			// reported as 64-bit.
			if(System.getProperty("os.arch").equals("x86") )
				return "Developer Edition (32-bit)";
			else
				return "Developer Edition (64-bit)";
		}
		else 
			return ""; 
	}
}
