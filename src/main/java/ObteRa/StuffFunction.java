package ObteRa;

public class StuffFunction extends FormatterBase implements Formatter
{

	public StuffFunction()
	{
	}

	public String getDocumentation()
	{
		// Returns fixed markup that describes the function and its four inputs.
		return "<rsb:info title='STUFF(character_expression , integer_start , integer_length , replaceWith_expression)' desc='Inserts a string into another string. It deletes the specified length of characters in the first string at the start position and then inserts the second string into the first string at the start position.'><ns prefix=SqlString         name=http://www.vendor.example/formatters/string /><input name='character_expression' desc='The string expression.' req='true' /><input name='start' desc='The integer value that specifies the location to start deletion and insertion. If start or length is negative, null is returned. If start is longer than the string to be modified, character_expression, null is returned.' req='true' /><input name='length' desc='The integer that specifies the number of characters to delete. If length is longer than character_expression, deletion occurs up to the last character in replaceWith_expression.' req='true' /><input name='replaceWith_expression' desc='The expression of character data that will replace length characters of character_expression beginning at the start value.' req='true' /><output desc='The new string.'/></rsb:info>";
	}

	@Override
	public String evaluate(String params[])
		throws ApiException
	{
		String result = null;

		// Exactly four parameters are required; a null array fails the same way.
		if(params == null || params.length != 4)
		{
			throw MessageCatalog.formatError(StringUtils.nameOf(this), "You must set four parameters.", new Object[0]);
		}

		// A null source string skips all parsing and returns null, so a bad start or length goes
		// unreported in that case.
		if(params[0] != null)
		{
			String str = params[0];
			String strReplacement = params[3];

			int startPosition;

			try
			{
				// Start moves from 1-based to 0-based; a null or non-numeric value makes parseInt
				// throw, which becomes the start-position error.
				startPosition = Integer.parseInt(params[1]) - 1;
			}
			catch(Exception ex)
			{
				throw MessageCatalog.formatError(StringUtils.nameOf(this), "You must specify an integer for the start position.", new Object[0]);
			}

			int charactersToDelete;

			try
			{
				// A length of 0 deletes nothing, so STUFF(abc,2,0,X) gives aXbc.
				charactersToDelete = Integer.parseInt(params[2]);
			}
			catch(Exception ex)
			{
				throw MessageCatalog.formatError(StringUtils.nameOf(this), "You must specify an integer for the length.", new Object[0]);
			}

			// A start of 0 or less becomes -1 or lower and returns null; so does a start past the
			// end: start 4 on abc gives 3, not below length 3, so nothing can be added after the
			// last character.
			if(startPosition < 0 || startPosition >= str.length() || charactersToDelete < 0)
			{
				result = null;
			}
			else
			{
				// The deleted length is capped at the string end. For example,
				// STUFF("abcdef",2,3,"XY") gives "aXYef". A null replacement only deletes.
				result = str.substring(0, startPosition) + (strReplacement == null ? "" : strReplacement) + str.substring(Math.min(str.length(), startPosition + charactersToDelete));
			}
		}

		return result;
	}
}
