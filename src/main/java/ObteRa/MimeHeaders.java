package ObteRa;

import java.util.Vector;

/**
 * Utility methods for MIME headers.
 */
class MimeHeaders {
   private String buffer = "";

   private Vector headers = new Vector();


   /**
    * Returns whether a character is whitespace.
    */
   private static boolean isWhitespace(char c) {

      if (c == ' ' || c == '\t') {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Parses the headers in a block of text.
    */
   public static void parseHeaders(Vector headers, String line) {
      String header;
      int pos, index, headerChar;
      boolean quoted;

      headers.clear();

      // Read the headers.
      if (line != null && line.length() != 0) {
         pos = 0;

         while (pos < line.length()) {
            // Read the next header.
            header="";

            while (pos < line.length()) {
               // Stop reading the header at a new line that IS NOT followed
               // by a white space character.
               index = line.indexOf("\r\n", pos);

               if (index == -1) {
                  // Read to the end of the stream and finish reading this
                  // header.
                  index = pos;
                  pos = line.length();
                  header += line.substring(index);
                  break;
               }

               header += line.substring(pos, index);
               pos = index + 2;

               if (pos != line.length() && isWhitespace(line.charAt(pos))) {
                  header += "\r\n";
               }
               else {
                  break;
               }
            }

            if (header.length() != 0) {
               // Separate the header field and header value.
               quoted = false;
               index = 0;

               // The first colon outside double quotes splits name from value, so a quoted colon
               // stays in the name.
               while (index < header.length()) {
                  headerChar = header.charAt(index);
                  if( headerChar == '"' ) {
                     quoted = !quoted;
                  }

                  if (headerChar == ':' && !quoted) {
                     break;
                  }

                  index++;
               }

               // A header with no unquoted colon is dropped.
               if (index >= header.length()) {
                  // Header does not have a field and value, skip this header.
                  continue;
               }

               String field = header.substring(0, index++).trim();

               while (index < header.length() && isWhitespace(header.charAt(index))) {
                  index++;
               }

               String value = header.substring(index).trim();

               // A line that starts with a colon adds its value to the previous header, if any;
               // otherwise it is kept as a header without a name.
               if (field.length() == 0 && headers.size() > 0) {
                  // Append the value of this line to the value of the previous header.
                  ((MimeHeader)headers.lastElement()).appendValue(value);
               }
               else {
                  // Add the header to the list.
                  headers.addElement(new MimeHeader(field, value));
               }
            }
         }
      }
   }

   /**
    * Converts headers to a string.
    */
   public static String formatHeaders(Vector headers) {

      String line = "";

      for (int i=0; i < headers.size(); i++) {
         MimeHeader header = (MimeHeader)headers.elementAt(i);

         if (header.getName().length() > 0) {
            line += header.getName() + ":";
         }

         line += " " + header.getValue() + "\r\n";
      }

      return line;
   }

   /**
    * Returns whether a header with the given name is in the list.
    */
   public static boolean containsHeader(Vector headers, String name) {

      for (int i=0; i < headers.size(); i++) {
         if (((MimeHeader)headers.elementAt(i)).hasName(name) == true) {
            return true;
         }
      }

      return false;
   }

   /**
    * Finds a header by name in a list of headers.
    */
   public static MimeHeader findHeader(Vector headers, String name) {

      if (headers == null) {
         return null;
      }

      for (int i=0; i < headers.size(); i++) {
         MimeHeader header = (MimeHeader)headers.elementAt(i);

         if (header.hasName(name) == true) {
            return header;
         }
      }

      return null;
   }

   /**
    * Gets the value of a header by name in a list of headers.
    */
   public static String getHeaderValue(Vector headers, String name) {

      MimeHeader header = findHeader(headers, name);

      if (header != null) {
         return header.getValue();
      } else {
         return "";
      }
   }

   /**
    * Unfolds a multiline string so that folded lines are joined.
    */
   public static String unfoldLines(String list) {

      String text = "";
      int drill = 0;

      while (drill < list.length()) {
         int index = list.indexOf("\r\n", drill);

         if (index < 0) {
            // Copy to the end of the string.
            text += list.substring(drill);
            drill = list.length();
         }
         else {
            // Copy the line minus CRLF.
            text += list.substring(drill, index);
            drill = index + 2;

            // If the next line doesn't start with a whitespace char and the
            // line isn't the last, add a new line separator here.
            if (drill < list.length() && isWhitespace(list.charAt(drill)) == false) {
               text += "\r\n";
            }
         }
      }

      return text;
   }
}
