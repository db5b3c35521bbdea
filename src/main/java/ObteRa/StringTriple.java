/*
 * Holds three mutable strings and offers static helpers to copy and compare them that accept null.
 * Constructors default any omitted string to empty, copyOf turns any object into a new triple, and
 * valuesEqual compares two objects field by field, treating null as a triple of three empty
 * strings.
 */
package ObteRa;

public class StringTriple implements Cloneable {
        
        private String first;
        private String second;
        private String third;
        
        public StringTriple() {
            this("", "");
        }
        
        public StringTriple(String first, String second) {
            this(first, second, "");
        }
        
        public StringTriple(String first, String second, String third) {
            this.first = first;
            this.second = second;
            this.third = third;
        }            
                   
        public String getFirst() {
            return first;
        }
        
        public String getSecond() {
            return second;
        }   
        
        public String getThird() {
            return third;
        }   
                 
        public void setFirst(String first) {        
            this.first = first;
        }
        
        public void setSecond(String second) {          
            this.second = second;
        }   
        
        public void setThird(String third) {          
            this.third = third;
        }
        
        /**
         * Object.clone copies the three references, so the clone shares its String objects, which
         * cannot change.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
        
        /**
         * Null gives null, a StringTriple gives a separate triple with the same three strings, and
         * any other object gives a triple of three empty strings.
         */
        public static StringTriple copyOf(Object v) {   
            if (v == null) {
                return null;
            }
            
            StringTriple temp = new StringTriple();
            if (v instanceof StringTriple) {
                StringTriple pt = (StringTriple) v;
                temp.first = pt.first;
                temp.second = pt.second;
                temp.third = pt.third;
            }
            return temp;
        }
        
        public static boolean valuesEqual(Object thisV, Object thatV) {
            
            // Null on either side counts as all empty, so valuesEqual(null, new StringTriple()) is
            // true; a non-null argument of another type throws ClassCastException.
            StringTriple a = (thisV == null) ? new StringTriple() : (StringTriple) thisV; 
            StringTriple b = (thatV == null) ? new StringTriple() : (StringTriple) thatV; 
            
            return a.first.equals(b.first) && 
                   a.second.equals(b.second) && 
                   a.third.equals(b.third);
        }
}
