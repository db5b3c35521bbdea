/*
 * Pairs a name with a value, a kind and a type name; a new value gets type name String and kind 0,
 * which equals TYPE_NONE.
 */
package ObteRa;

public class TypedValue {
   public String name;
   public Object value;

   public int kind;
   public String typeName;

   public static final int TYPE_NONE = 0;
   public static final int TYPE_PRIMARY = 1;
   public static final int TYPE_COMPOSITE = 2;

   public TypedValue(String name, Object value) {
       this.name = name;
       this.value = value;
       this.typeName = "String";
   }
}
