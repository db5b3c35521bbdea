/*
 * Declares callbacks that receive parameter values by position, by name with an SQL type code, or
 * as raw bytes, plus a flush call.
 */
package ObteRa;

/** 
 * Receives parameter values.
 */

public interface ParameterSetter {
    
    public void setStringAt(int parameterIndex, String value);
    
    public void setNamedValue(String name, int sqlType, String value);
    
    public void setBinary(byte[] buffer, boolean isNamed);
    
    public void setCharAt(int parameterIndex, String value);

    public void setTextAt(int parameterIndex, String value);
    
    public void flush();

}
