package ObteRa;

class DeveloperEditionFunction extends ScriptFunction {
	
	@Override
	public String getEdition(QueryResult item, ExecutionContext context, String[] args, String[] names) throws ApiException{
		// Only a single argument equal to "EDITION", in any case, gives an edition string;
		// anything else, including null, gives "".
		if(args != null && args.length ==1 && "EDITION".equalsIgnoreCase(args[0])){
			// The 32-bit x86 architectures (x86, i386 ... i686) are reported as 32-bit; every
			// other value is reported as 64-bit.
			if(System.getProperty("os.arch").matches("x86|i[3-6]86") )
				return "Developer Edition (32-bit)";
			else
				return "Developer Edition (64-bit)";
		}
		else 
			return ""; 
	}
}
