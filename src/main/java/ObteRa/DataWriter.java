/*
 * Declares a sink for typed values addressed by index, key or tag, covering strings, integers,
 * longs with a size, boolean arrays and a five-string record with a flag.
 */
package ObteRa;

public interface DataWriter {
   void putString(int index, String value);

   void putTagged(String tag, int index, String value);

   void putKeyedString(int index, String value);

   void putInt(int value);

   void putLabeled(int index, String label);

   void putPair(String key, String value);

   void putBooleans(String key, boolean[] values);

   void putRecord(String first, String second, String third, String fourth, String fifth, boolean flag);

   void putIndex(int index);

   void putCounted(String key, int count, String value);

   void putLong(int index, long value, int size);
}
