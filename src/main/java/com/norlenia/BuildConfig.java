package com.norlenia;

/**
 * Автоматически генерируемый класс конфигурации сборки.
 */
public final class BuildConfig {
    
    /**
     * Номер версии приложения.
     * Формат: Major.Minor.Patch
     */
    public static final String VERSION_NAME = "1.0.0-DEBUG";  // Debug версия
    
    /**
     * Номер сборки (build number).
     */
    public static final int BUILD_NUMBER = 93;
    
    /**
     * Код версии приложения.
     */
    public static final int VERSION_CODE = 93;
    
    /**
     * Флаг отладочной версии.
     */
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    
    /**
     * Дата и время сборки.
     */
    public static final String BUILD_TIME = "2026-07-17 00:36";  // DEBUG
    
    /**
     * Тип сборки: debug, beta, release
     */
    public static final String BUILD_TYPE = "debug";
    
    /**
     * Application ID.
     */
    public static final String APPLICATION_ID = "com.norlenia.debug"; // DEBUG
}
