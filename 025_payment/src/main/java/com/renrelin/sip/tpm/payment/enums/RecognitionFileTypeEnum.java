/*
 * Lists the file kinds accepted for invoice recognition by extension, with checks for any accepted
 * kind and for images, PDF or OFD separately. Every check ignores case. The setters can change a
 * constant's type or desc at runtime, and every check reads the current value through getType.
 */
package com.renrelin.sip.tpm.payment.enums;

/**
 * 发票识别文件类型枚举
 */
public enum RecognitionFileTypeEnum {
    /**
     * 图片类型
     */
    JPG("JPG", "图像数据"),
    JPEG("JPEG", "图像数据"),
    PNG("PNG", "图像数据"),
    BMP("BMP", "图像数据"),
    /**
     * PDF文件类型
     */
    PDF_FILE("PDF", "PDF文件"),

    /**
     * OFD文件类型
     */
    OFD_FILE("OFD", "OFD文件");

    private String type;
    private String desc;

    RecognitionFileTypeEnum(String type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Compares the whole string, so "pdf" or "Pdf" matches PDF_FILE but ".pdf" with its dot does
     * not; null returns false, since equalsIgnoreCase gives false for null.
     */
    public static boolean isValidFileType(String fileExtension) {
        for (RecognitionFileTypeEnum fileType : values()) {
            if (fileType.getType().equalsIgnoreCase(fileExtension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isImageFile(String suffix) {
        if (suffix == null || suffix.isEmpty()) {
            return false;
        }
        // Only the four image constants count here; "PDF" and "OFD" return false.
        return JPG.getType().equalsIgnoreCase(suffix) ||
               JPEG.getType().equalsIgnoreCase(suffix) ||
               PNG.getType().equalsIgnoreCase(suffix) ||
               BMP.getType().equalsIgnoreCase(suffix);
    }

    public static boolean isPdfFile(String suffix) {
        if (suffix == null || suffix.isEmpty()) {
            return false;
        }
        return PDF_FILE.getType().equalsIgnoreCase(suffix);
    }

    public static boolean isOfdFile(String suffix) {
        if (suffix == null || suffix.isEmpty()) {
            return false;
        }
        return OFD_FILE.getType().equalsIgnoreCase(suffix);
    }
}
