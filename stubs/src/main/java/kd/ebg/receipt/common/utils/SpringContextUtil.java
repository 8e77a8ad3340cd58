// Stand-in for the framework's SpringContextUtil: beans of the context the host started.
package kd.ebg.receipt.common.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class SpringContextUtil implements ApplicationContextAware {
  private static ApplicationContext context;

  @Override
  public void setApplicationContext(ApplicationContext applicationContext) {
    context = applicationContext;
  }

  public static <T> T getBean(Class<T> type) {
    return context.getBean(type);
  }
}
