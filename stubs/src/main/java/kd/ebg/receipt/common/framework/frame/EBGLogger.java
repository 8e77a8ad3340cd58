// Stand-in for the framework's EBGLogger: hands on to SLF4J.
package kd.ebg.receipt.common.framework.frame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBGLogger {
  private final Logger logger;

  private EBGLogger(Logger logger) {
    this.logger = logger;
  }

  public static EBGLogger getInstance() {
    return new EBGLogger(LoggerFactory.getLogger(EBGLogger.class));
  }

  public EBGLogger getLogger(Class<?> type) {
    return new EBGLogger(LoggerFactory.getLogger(type));
  }

  public void info(String format, Object... args) {
    logger.info(format, args);
  }

  public void error(String message) {
    logger.error(message);
  }
}
