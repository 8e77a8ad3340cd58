// Stand-in for the framework's EBConfigBuilder: the configs the host stored per bank login.
package kd.ebg.receipt.common.framework.receipt.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EBConfigBuilder {
  private static final EBConfigBuilder INSTANCE = new EBConfigBuilder();
  private final Map<String, Object> configs = new ConcurrentHashMap<>();

  public static EBConfigBuilder getInstance() {
    return INSTANCE;
  }

  public void putConfig(String bankLoginId, Object config) {
    configs.put(config.getClass().getName() + "/" + bankLoginId, config);
  }

  public <T> T buildConfig(Class<T> type, String bankLoginId) {
    return type.cast(configs.get(type.getName() + "/" + bankLoginId));
  }
}
