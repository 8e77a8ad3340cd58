// Stand-in for the framework's EBContext: the current thread's customer and bank version.
package kd.ebg.egf.common.context;

public class EBContext {
  private static final ThreadLocal<EBContext> CONTEXT = ThreadLocal.withInitial(EBContext::new);
  private String customID;
  private String bankVersionID;

  public static EBContext getContext() {
    return CONTEXT.get();
  }

  public String getCustomID() {
    return customID;
  }

  public void setCustomID(String customID) {
    this.customID = customID;
  }

  public String getBankVersionID() {
    return bankVersionID;
  }

  public void setBankVersionID(String bankVersionID) {
    this.bankVersionID = bankVersionID;
  }
}
