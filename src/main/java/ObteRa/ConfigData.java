/*
 * Holds one configuration entry: a name and label, a list of items, a status code, credential and
 * connection strings, key bytes and an enabled flag. Every string field starts empty rather than
 * null, status starts at 0 and enabled at false. Each field is read and replaced through a getter
 * and setter pair without validation; only the key bytes pass through a conversion on the way in.
 */
package ObteRa;

import java.util.Vector;

public class ConfigData {
   private String name;

   private String label;

   private Vector items;

   private int status = 0;

   private String email = "";

   private String password = "";

   private String accessToken = "";

   private String refreshToken = "";

   private String host = "";

   private String path = "";

   private String user = "";

   private String database = "";

   private String company = "";

   private String serverUrl = "";

   private String region = "";

   /**
    * Key bytes start as the shared DefaultValues.BYTE_ARRAY value until setKeyData is called.
    */
   private byte[] keyData = DefaultValues.BYTE_ARRAY;

   private boolean enabled = false;



   /**
    * Package-private, so only code in ObteRa can create an entry; the items list starts as a new
    * empty Vector.
    */
   ConfigData() {
      this.name = "";
      this.label = "";
      this.items = new Vector();
   }

   public byte[] getKeyData() {
      return this.keyData;
   }

   public void setKeyData(byte[] keyData) {
      // Stores whatever ByteUtil.convert returns for the argument, so getKeyData may not hand back
      // the same array reference that was passed in.
      this.keyData = ByteUtil.convert(keyData);
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   /**
    * Returns the live Vector, not a copy, so a caller that adds or removes items changes this
    * entry's list.
    */
   public Vector getItems() {
      return this.items;
   }

   /**
    * Replaces the list by reference, so later changes to the caller's Vector are seen here; null
    * is stored as given.
    */
   public void setItems(Vector items) {
      this.items = items;
   }

   public String getEmail() {
      return this.email;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public String getPassword() {
      return this.password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public String getAccessToken() {
      return this.accessToken;
   }

   public void setAccessToken(String accessToken) {
      this.accessToken = accessToken;
   }

   public int getStatus() {
      return this.status;
   }

   public void setStatus(int status) {
      this.status = status;
   }

   public String getRefreshToken() {
      return this.refreshToken;
   }

   public void setRefreshToken(String refreshToken) {
      this.refreshToken = refreshToken;
   }

   public String getHost() {
      return this.host;
   }

   public void setHost(String host) {
      this.host = host;
   }

   public String getPath() {
      return this.path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public String getUser() {
      return this.user;
   }

   public void setUser(String user) {
      this.user = user;
   }

   public String getDatabase() {
      return this.database;
   }

   public void setDatabase(String database) {
      this.database = database;
   }

   public String getCompany() {
      return this.company;
   }

   public void setCompany(String company) {
      this.company = company;
   }

   public String getRegion() {
      return this.region;
   }

   public void setRegion(String region) {
      this.region = region;
   }

   public String getServerUrl() {
      return this.serverUrl;
   }

   public void setServerUrl(String serverUrl) {
      this.serverUrl = serverUrl;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }
}
