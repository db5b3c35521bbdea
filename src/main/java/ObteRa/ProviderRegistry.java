/*
 * Keeps a static, process-wide list of providers with the most recently added class first; current
 * returns that first provider, or a built-in default when the list is empty.
 */
package ObteRa;

import java.util.ArrayList;
import java.util.Iterator;

class ProviderRegistry {

   private static final ArrayList<Provider> providers = new ArrayList<Provider>();

   private static final ProviderOptions options = ProviderDefaults.OPTIONS;

   private static final DefaultProvider defaultProvider = new DefaultProvider();



   // Adds the provider at the front unless one of the same class is already registered.
   public static void register(Provider provider) {
      Iterator<Provider> iterator = providers.iterator();

      Provider existing;
      do {
         if(!iterator.hasNext()) {
            providers.add(0, provider);
            return;
         }

         // Matching is on exact class, so a subclass of a registered provider still counts as new
         // and is added.
         existing = iterator.next();
      } while(!provider.getClass().equals(existing.getClass()));

   }

   public static Provider current() throws Exception {
      return providers.size() > 0 ? providers.get(0) : defaultProvider;
   }
}
