package ObteRa;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;

/**
 * A class that writes XML to a stream.
 *
 */
public class XmlWriter extends PropertyComponent
{
   /**
    * Error codes passed to Asn1Exception; ERROR_ILLEGAL_STATE is used for every out-of-order call
    * that changeState rejects.
    */
   public static final int ERROR_BAD_REQUEST = 400;
   public static final int ERROR_ILLEGAL_STATE = 401;
   public static final int ERROR_INVALID_NAME = 402;

   private ErrorListener listener;
   /**
    * fileName and outputStream are exclusive: setting either one clears the other, and a non-empty
    * fileName is used first when the output is opened.
    */
   private String fileName = "";
   private String indent = "\t";
   private String newLine = "\r\n";
   private OutputStream outputStream = null;
   private OutputStream fileStream = null;
   private boolean closeOutput = true;
   /**
    * Decides whether closeOutput closes fileStream. A file this writer opened is always owned; a
    * caller's stream is owned only if closeOutput was true when it was first written to.
    */
   private boolean ownsOutput = true;
   /**
    * Takes the output whenever no stream or file is set; getOutputBytes reads it back.
    */
   private FingerprintUtil byteBuffer = new FingerprintUtil();
   private LinkedList<Object> elementStack = new LinkedList<Object>();

   private static final int STATE_INITIAL = 0;
   private static final int STATE_ELEMENT_OPEN = 1;
   private static final int STATE_ELEMENT_CLOSE = 2;
   private static final int STATE_ATTRIBUTE = 3;
   private static final int STATE_CONTENT = 4;
   private static final int STATE_COMMENT = 5;
   private static final int STATE_CDATA = 6;
   private static final int STATE_DECLARATION = 7;
   private static final int STATE_RAW = 8;
   private int state = STATE_INITIAL;
   private int indentLevel = 0;
   private char quoteChar = '"';
   /**
    * False until the first byte goes out, so the first tag gets no leading newline or indent.
    */
   private boolean hasWritten = false;

   /**
    * Listener types other than ErrorListener are ignored, so errors are then dropped. The charset
    * starts as utf-8.
    */
   public XmlWriter( Object listener, Object obj )
   {
      super(obj);

      if( listener instanceof ErrorListener )
         this.listener = (ErrorListener)listener;

      setCharset("utf-8");
   }

   public void setListener( Object value )
   {
      if( value instanceof ErrorListener )
         this.listener = (ErrorListener)value;
   }

   public String getFileName()
   {
      return fileName;
   }

   /**
    * The file is not opened here but on the next write, so changing the name after writing has
    * started takes effect only after the output is closed.
    */
   public void setFileName( String value )
   {
      fileName = (value == null ? "" : value);

      if( fileName.length() > 0 )
         outputStream = null;
   }

   public String getIndent()
   {
      return indent;
   }

   public void setIndent( String value )
   {
      indent = (value == null ? "" : value);
   }

   /**
    * Getter for the newLine property.
    * @return String The string that separates lines when writing the XML.
    */
   public String getNewLine()
   {
      return newLine;
   }

   /**
    * Setter for the newLine property.
    * @param value String The string that separates lines when writing the XML.
    */
   public void setNewLine( String value )
   {
      newLine = (value == null ? "" : value);
   }

   public boolean isCloseOutput()
   {
      return closeOutput;
   }

   public void setCloseOutput( boolean value )
   {
      closeOutput = value;
   }

   public char getQuoteChar()
   {
      return quoteChar;
   }

   public void setQuoteChar( char value )
   {
      quoteChar = value;
   }

   public byte[] getOutputBytes()
   {
      return byteBuffer.toByteArray();
   }

   public int getElementDepth()
   {
      return elementStack.size();
   }

   /**
    * Handles CloseStream and QuoteChar and passes every other name to the base class. A set
    * returns "". QuoteChar takes only the first character, so an empty value fails in charAt.
    */
   @Override
   protected String getProperty( PropertyRequest property )
	throws Asn1Exception
   {
      if( property.isNamed("CloseStream") == true )
      {
         if( property.isGet() )
            return "" + isCloseOutput();
         else
            setCloseOutput( property.getBoolean() );
      }
      else
      if( property.isNamed("QuoteChar") == true )
      {
         if( property.isGet() )
            return "" + getQuoteChar();
         else
            setQuoteChar( property.getValue().charAt(0) );
      }
      else
         return super.getProperty( property );

      return "";
   }

   /**
    * Errors from closing are swallowed so the state is always cleared. Buffered bytes are
    * discarded as well.
    */
   public void reset()
   {
      // Close the output stream.
      try
      {
         closeOutput();
      }
      catch( Asn1Exception e ) {}

      // Reset the state.
      byteBuffer.clear();
      elementStack.clear();
      state = STATE_INITIAL;
      indentLevel = 0;
      hasWritten = false;
   }

   /**
    * Every open element is closed before the output is closed. If closing an element fails, the
    * output is still closed and the state reset, and the first error is thrown last.
    */
   public void endDocument()
   {
      Asn1Exception accError = null;

      // Close all elements.
      try
      {
         while( elementStack.size() > 0 )
            writeEndElement();
      }
      catch( Asn1Exception e )
      {
         accError = e;
      }

      // Close the output.
      closeOutput();

      // Reset the state.
      elementStack.clear();
      state = STATE_INITIAL;
      indentLevel = 0;

      // Throw any exceptions.
      if( accError != null )
         throw accError;
   }

   /**
    * The stream is adopted on the next write. Whether it gets closed is read from closeOutput at
    * that moment.
    */
   public void setOutputStream( OutputStream stream )
   {
      outputStream = stream;

      if( outputStream != null )
         fileName = "";
   }

   public void flushOutput()
   {
      if( outputStream != null )
      {
         try
         {
            outputStream.flush();
         }
         catch( IOException e )
         {
            throw new Asn1Exception(e);
         }
      }
   }

   /**
    * The name is checked and the state changed before the element is pushed, so a rejected call
    * leaves the stack unchanged.
    */
   public void writeStartElement( String qName, String namespaceURI )
   {
      String[] prefix = new String[1];
      String[] localName = new String[1];

      splitQName( qName, prefix, localName );

      // Change to the ELEMENT_OPEN state.
      changeState( STATE_ELEMENT_OPEN );

      // Add an element to the stack.
      ElementInfo elem = new ElementInfo( prefix[0], localName[0], namespaceURI );

      // The root element carries the empty-prefix, empty-URI mapping already marked declared. An
      // element in no namespace then never writes xmlns="".
      if( elementStack.isEmpty() == true )
      {
         // Add a namespace mapping for the default namespace.
         elem.addNamespace("","").setDeclared(true);
      }

      elementStack.push( elem );

      // A new xmlns declaration is queued only when no matching mapping is in scope. It is written
      // when the start tag closes.
      if( findPrefixMapping( prefix[0], namespaceURI, true ) == null )
         elem.addNamespace( prefix[0], namespaceURI );

      // Write the element.
      write( "<" + qName );
   }

   /**
    * changeState writes the end tag using the element still on top, so the pop must come after it.
    */
   public void writeEndElement()
   {
      // Change to the ELEMENT_CLOSE state.
      changeState( STATE_ELEMENT_CLOSE );

      // Remove the element from the stack.
      elementStack.pop();
   }

   public void writeElement( String qName, String namespaceURI,
      String content )
   {
      writeStartElement(qName, namespaceURI);
      writeCharacters(content);
      writeEndElement();
   }

   /**
    * The name is checked before the state, so an invalid name throws even where attributes are not
    * allowed.
    */
   public void writeAttribute( String qName, String namespaceURI,
      String value )
   {
      String[] prefix = new String[1];
      String[] localName = new String[1];
      splitQName(qName, prefix, localName);
      String name = qName;

      changeState( STATE_ATTRIBUTE );

      if( isXmlPrefix(prefix[0], localName[0]) == true )
      {
         // Write an xml: prefixed attribute.
         write(" " + name + "=");
         writeQuoted(value);
      }
      else
      if( isNamespaceDeclaration(prefix, localName) == true )
      {
         // Create a namespace mapping.
         if( findPrefixMapping(localName[0], value, true) == null )
            ((ElementInfo)elementStack.peek()).addNamespace(localName[0], value);
      }
      else
      {
         // Add the attribute.
         write(" " + name + "=");
         writeQuoted(value);

         // Create a namespace mapping if the attribute has a prefix or
         // a namespace.
         if( isNullOrEmpty(prefix[0]) == false ||
             isNullOrEmpty(namespaceURI) == false )
         {
            if( isNullOrEmpty(prefix[0]) == true )
               prefix[0] = ((ElementInfo)elementStack.peek()).prefix;

            if( findPrefixMapping(prefix[0], namespaceURI, false) == null )
               ((ElementInfo)elementStack.peek()).addNamespace(prefix[0], namespaceURI);
         }
      }
   }

   /**
    * Null or empty text writes nothing and leaves the start tag open, so the element can still
    * close as " />".
    */
   public void writeCharacters( String text )
   {
      if( text != null && text.length() > 0 )
      {
         // Change to the CONTENT state.
         changeState( STATE_CONTENT );

         writeString( text, true );
      }
   }

   public void writeRawText( String text )
   {
      if( text != null && text.length() > 0 )
      {
         // Change to the RAW state.
         changeState( STATE_RAW );

         writeString( text, false );
      }
   }

   public void writeComment( String text )
   {
      if( text != null && text.length() > 0 )
      {
         // Change to the COMMENT state.
         changeState( STATE_COMMENT );

         write("<!-- ");
         writeString( text, false );
         write(" -->");
      }
   }

   /**
    * CDATA text is written as given, without escaping.
    */
   public void writeCData( String text )
   {
      if( text != null && text.length() > 0 )
      {
         // Change to the CDATA state.
         changeState( STATE_CDATA );

         String xml = "<![CDATA[" + text + "]]>";
         writeString( xml, false );
      }
   }

   /**
    * Allowed only before the first element or after an element has closed.
    */
   public void writeXmlDeclaration( String version, boolean writeEncoding,
      boolean writeStandalone )
   {
      changeState( STATE_DECLARATION );

      write("<?xml version=");
      writeQuoted(version);

      // Write the encoding.
      if( writeEncoding == true )
      {
         write(" encoding=");
         writeQuoted( textEncoding.getEncodingName() );
      }

      // Write the standalone flag.
      if( writeStandalone == true )
      {
         write(" standalone=");
         writeQuoted("yes");
      }

      write("?>");
   }

   /**
    * Returns whether a string is null or empty.
    */
   private boolean isNullOrEmpty( String str )
   {
      if( str == null || str.length() == 0 )
         return true;
      else
         return false;
   }

   /**
    * Splits a QName into a prefix and a local name.
    */
   private void splitQName( String qName, String[] prefix, String[] localName )
   {
      // Set the default prefix and local name.
      prefix[0] = "";
      localName[0] = qName;
      boolean isValid = false;

      // Split the name if it has a prefix.
      int index = qName.indexOf(':');

      if( index > 0 )
      {
         prefix[0] = qName.substring( 0, index );
         localName[0] = qName.substring( index+1 );

         isValid = (isValidName(prefix[0]) && isValidName(localName[0]));
      }
      else
      if( index < 0 )
         isValid = isValidName(localName[0]);

      if( isValid == false )
      {
         // Throw an exception for an invalid name.
         String msg = "Invalid XML name: \"" + qName + "\".";
         throw new Asn1Exception( ERROR_INVALID_NAME, msg );
      }
   }

   /**
    * Returns whether an XML name is valid, excluding a prefix.
    */
   private boolean isValidName( String name )
   {
      char c;

      if( name.length() == 0 )
         return false;

      // Check the name start character.
      if( isNameStartChar(name.charAt(0)) == false )
         return false;

      // Check all following name characters.
      for( int i=1; i < name.length(); i++ )
      {
         c = name.charAt(i);

         if( isNameStartChar(c) == true )
            continue;
         else
         if( c == '-' || c == '.' || (c >= '0' && c <= '9') ||
             c == '\u00B7' || Character.isLetter(c) )
            continue;
         else
            return false;
      }

      return true;
   }

   /**
    * Returns whether a character is a valid XML name start char.
    */
   private boolean isNameStartChar( char c )
   {
      if( c >= 'A' && c <= 'Z' )
         return true;
      else
      if( c >= 'a' && c <= 'z' )
         return true;
      else
      if( c == '_' || Character.isLetter(c) )
         return true;
      else
         return false;
   }

   /**
    * Returns whether a qname is an namespace declaration.
    */
   private boolean isNamespaceDeclaration( String[] prefix, String[] localName )
   {
      // Return true if the prefix is "xmlns".
      if( prefix[0].equals("xmlns") == true )
         return true;

      // Return true if the qname is "xmlns".
      if( prefix[0].length() == 0 && localName[0].equals("xmlns") == true )
      {
         localName[0] = "";
         return true;
      }

      return false;
   }

   /**
    * Returns whether a prefix is "xml".
    */
   private boolean isXmlPrefix( String prefix, String localName )
   {
      if( prefix.equals("xml") == true )
         return true;
      else
         return false;
   }

   /**
    * Changes to a new state, writing any pending parts as needed.
    */
   private void changeState( int newState )
   {
      // Open the file stream if needed (from the file name).
      if( fileStream == null )
      {
         if( fileName.length() > 0 )
         {
            try
            {
               fileStream = new FileOutputStream(fileName);
               ownsOutput = true;
               hasWritten = false;
            }
            catch( IOException e )
            {
               String msg = "Cannot open file \"" + fileName + "\".";
               throw new Asn1Exception( 306, msg );
            }
         }
         else
         if( outputStream != null )
         {
            fileStream = outputStream;
            ownsOutput = closeOutput;
            hasWritten = false;
         }
      }

      // Get the currently open element.
      ElementInfo elem = null;

      if( elementStack.isEmpty() == false )
         elem = (ElementInfo)elementStack.peek();

      switch( newState )
      {
         case STATE_DECLARATION:
            if( state == STATE_INITIAL || state == STATE_ELEMENT_CLOSE && elementStack.isEmpty() )
            {
               // An XML declaration is allowed when writing a document.
            }
            else
            {
               throw new Asn1Exception( ERROR_ILLEGAL_STATE,
                  "Cannot write an XML declaration at this time." );
            }
            break;
         
         case STATE_ELEMENT_OPEN:
            // Starting a child closes the parent's open start tag with ">" first.
            if( state == STATE_ELEMENT_OPEN || state == STATE_ATTRIBUTE )
            {
               // State was already open (and another element started before
               // the last element finished).  Finish the start tag.
               closeStartTag(false);
            }

            // Write the indent.
            writeIndent();

            // Increment the indent level for this element.
            ++(indentLevel);
            break;

         case STATE_ELEMENT_CLOSE:
            if( elementStack.isEmpty() == true )
            {
               throw new Asn1Exception( ERROR_ILLEGAL_STATE,
                  "No elements are currently open." );
            }

            // An element with nothing inside ends as a self-closing " />".
            if( state == STATE_ELEMENT_OPEN || state == STATE_ATTRIBUTE )
            {
               // State is waiting to finish the start tag.
               // Finish the tag.
               closeStartTag(true);
               --(indentLevel);
            }
            else
            {
               // Write the indent if needed.
               --(indentLevel);
               writeIndent();
               write("</" + elem.getQName() + ">");
            }
            break;
         
         case STATE_ATTRIBUTE:
            if( state != STATE_ELEMENT_OPEN && state != STATE_ATTRIBUTE )
            {
               throw new Asn1Exception( ERROR_ILLEGAL_STATE,
                  "Attributes cannot be written at this time." );
            }
            break;

         case STATE_CONTENT:
            if( elementStack.isEmpty() == true )
            {
               throw new Asn1Exception( ERROR_ILLEGAL_STATE,
                  "Can't write content text here." );
            }
            else
            if( state == STATE_ELEMENT_OPEN || state == STATE_ATTRIBUTE )
            {
               // State is waiting to finish the start tag.
               // Finish the tag.
               closeStartTag(false);
            }

            // Marks mixed content, so writeIndent adds no newlines inside this element from here
            // on.
            elem.hasContent = true;
            break;
         
         case STATE_COMMENT:
            if( state == STATE_ELEMENT_OPEN || state == STATE_ATTRIBUTE )
            {
               // State is waiting to finish the start tag.
               // Finish the tag.
               closeStartTag(false);
            }

            // Write the indent if needed.
            writeIndent();
            break;

         case STATE_CDATA:
            if( state == STATE_ELEMENT_OPEN || state == STATE_ATTRIBUTE )
            {
               // State is waiting to finish the start tag.
               // Finish the tag.
               closeStartTag(false);
            }

            if( elem == null )
               throw new Asn1Exception( ERROR_ILLEGAL_STATE, "Can't write CDATA here." );
            elem.hasContent = true;
            break;
         
         case STATE_RAW:
            if( state == STATE_ELEMENT_OPEN || state == STATE_ATTRIBUTE )
            {
               // State is waiting to finish the start tag.
               // Finish the tag.
               closeStartTag(false);
            }

            // Raw text is allowed outside any element, so elem may be null here.
            if( elem != null )
               elem.hasContent = true;

            break;
      }

      // Change the current state to the new state.
      state = newState;
   }

   /**
    * Closes the start tag of an element.
    */
   private void closeStartTag( boolean noText )
   {
      ElementInfo elem = (ElementInfo)elementStack.peek();

      // Output any namespace declarations for this element.
      for( int i=0; i < elem.namespaces.size(); i++ )
      {
         NamespaceMapping map = elem.namespaces.get(i);

         if( map.isDeclared() == false )
         {
            map.setDeclared(true);
            write(" xmlns");

            // If the namespace has a prefix, write it.
            if( map.getPrefix().length() > 0 )
               write( ":" + map.getPrefix() );

            write("=");
            writeQuoted( map.getUri() );
         }
      }

      // Output the closing of the tag.
      write( noText ? " />" : ">" );
   }

   /**
    * Finds a prefix mapping in scope.
    */
   private NamespaceMapping findPrefixMapping( String prefix, String namespaceUri,
      boolean overrideDefault )
   {
      for( int drill=0; drill < elementStack.size(); drill++ )
      {
         NamespaceMapping map = ((ElementInfo)elementStack.get(drill)).findNamespace(prefix);

         if( map != null )
         {
            if( map.hasUri(namespaceUri) == true )
            {
               // Both the namespaceUri and prefix match.
               return map;
            }
            else
            if( drill == 0 && overrideDefault == false )
            {
               // Not allowed to map prefix to a different namespace.
               String msg =
                  "The prefix \"" + prefix + "\" cannot be mapped to " +
                  "namespace \"" + namespaceUri + "\" because it has " +
                  "already been mapped to " +
                  "\"" + map.getUri() + "\".";
               throw new Asn1Exception( ERROR_ILLEGAL_STATE, msg );
            }
            else
               return null;
         }
      }

      return null;
   }

   /**
    * Writes the indent.
    */
   private void writeIndent()
   {
      // Skipped before any output and inside mixed content, so added whitespace never changes an
      // element's text.
      if( hasWritten == false )
         return;

      // Indent cannot be written if the current element had content
      // written to it.
      if( elementStack.isEmpty() == false &&
          ((ElementInfo)elementStack.peek()).hasContent == true )
         return;

      // Write the new line if defined.
      if( newLine.length() > 0 )
         write(newLine);

      // Write the indent string if defined.
      if( indent.length() > 0 )
      {
         for( int i=0; i < indentLevel; i++ )
            write(indent);
      }
   }

   /**
    * Writes a quoted string.
    */
   private void writeQuoted( String text )
   {
      String quoted = quoteChar + escapeXml(text) + quoteChar;
      write(quoted);
   }

   /**
    * Writes a string to the stream.
    */
   private void write( String text )
   {
      writeString( text, false );
   }

   /**
    * Writes a string to the stream, escaping it if requested.
    */
   private void writeString( String text, boolean escape )
   {
      // Null or empty text returns before writeBytes, so it does not set hasWritten.
      if( text == null || text.length() <= 0 )
         return;

      // Escape the string if needed.
      String str = text;

      if( escape == true )
         str = escapeXml(text);

      writeBytes( textEncoding.toBytes(str) );
   }

   /**
    * Writes bytes to the stream.
    */
   private void writeBytes( byte[] bytes )
   {
      hasWritten = true;

      if( fileStream != null )
      {
         try
         {
            fileStream.write( bytes, 0, bytes.length );
         }
         catch( IOException e )
         {
            throw new Asn1Exception(e);
         }
      }
      else
         byteBuffer.append(bytes);
   }

   /**
    * Closes the output stream if its open and we need to close it.
    */
   private void closeOutput()
   {
      // The references are always cleared, so the next write reopens from fileName or takes a new
      // stream. Errors on close are ignored.
      if( ownsOutput == true && fileStream != null )
      {
         try {fileStream.close();} catch( IOException e ) {}
      }

      fileStream = null;
      outputStream = null;
      hasWritten = false;
   }

   /**
    * Escapes XML text.
    */
   private String escapeXml( String xmlText )
   {
      String text;

      // '&' must be replaced first, or the '&' in the entities added below would be escaped again,
      // for example "<" would become "&amp;lt;". None of these characters is special to
      // replaceAll's regex.
      text = xmlText.replaceAll("&","&amp;");
      text = text.replaceAll("<","&lt;");
      text = text.replaceAll(">","&gt;");
      text = text.replaceAll("\"","&quot;");
      text = text.replaceAll("'","&apos;");

      return text;
   }

   @Override
   public void error( int errCode, String message )
   {
      if( listener != null )
        listener.onError(errCode, message);
   }
}
