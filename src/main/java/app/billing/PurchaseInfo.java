/*
 * Immutable holder for a purchase token, built only through its Builder so a PurchaseInfo never
 * exists without a token.
 */
package app.billing;

public final class PurchaseInfo {
  private String purchaseToken;

  private PurchaseInfo() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getPurchaseToken() {
    return this.purchaseToken;
  }

  public static final class Builder {
    private String purchaseToken;

    private Builder() {
    }

    /**
     * Rejects a missing token with IllegalArgumentException; an empty string still passes because
     * only null is checked.
     */
    public PurchaseInfo build() {
      if (purchaseToken != null) {
        PurchaseInfo purchaseInfo = new PurchaseInfo();
        purchaseInfo.purchaseToken = purchaseToken;
        return purchaseInfo;
      }
      throw new IllegalArgumentException("Purchase token must be set");
    }

    public Builder setPurchaseToken(String purchaseToken) {
      this.purchaseToken = purchaseToken;
      return this;
    }
  }
}
