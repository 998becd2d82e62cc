/*
 * Builds the app's Provider from a Context, always as a ContextProviderImpl.
 */
package app.model;

import android.content.Context;

import provider.ContextProviderImpl;

public final class ProviderFactory {

  public static Provider create(Context context) {
    return new ContextProviderImpl(context);
  }
  
}
