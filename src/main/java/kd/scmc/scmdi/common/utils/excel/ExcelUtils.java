package kd.scmc.scmdi.common.utils.excel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;

import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;

/**
 * Reading cells of an uploaded workbook, styles of a written one, and its download.
 */
public final class ExcelUtils {

    private ExcelUtils() {
    }

    /**
     * True for a missing row and for a row whose cells are all blank.
     */
    public static boolean isRowEmpty(XSSFRow row) {
        if (row == null) {
            return true;
        }
        for (Cell cell : row) {
            if (cell.getCellType() != CellType.BLANK && !new DataFormatter().formatCellValue(cell).trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The cell's text as shown (a whole number without ".0"), trimmed; null for a missing cell.
     */
    public static String getStringValue(XSSFCell cell) {
        return cell == null ? null : new DataFormatter().formatCellValue(cell).trim();
    }

    /**
     * The cell's number; null for a missing or blank cell.
     */
    public static BigDecimal getBigDecimal(XSSFCell cell) {
        if (cell != null && cell.getCellType() == CellType.NUMERIC) {
            return BigDecimal.valueOf(cell.getNumericCellValue());
        }
        String text = getStringValue(cell);
        return text == null || text.isEmpty() ? null : new BigDecimal(text);
    }

    /**
     * Puts the workbook in the temporary-file cache under the file name and has the client download it.
     */
    public static void downloadExcel(Workbook workbook, IFormView view, String fileName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            workbook.write(out);
            workbook.close();
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
        view.download(TempFileCacheDownloadable.saveAsUrl(fileName, new ByteArrayInputStream(out.toByteArray())));
    }

    public static CellStyle getTitleStyle(SXSSFWorkbook workbook) {
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        style.setFont(font);
        return style;
    }

    /** Dimension cells hold base-data numbers: text. */
    public static CellStyle getDimensionDataStyle(SXSSFWorkbook workbook) {
        CellStyle style = workbook.createCellStyle();
        style.setDataFormat(workbook.createDataFormat().getFormat("@"));
        return style;
    }

    /** Value cells hold numbers. */
    public static CellStyle getValueDataStyle(SXSSFWorkbook workbook) {
        CellStyle style = workbook.createCellStyle();
        style.setDataFormat(workbook.createDataFormat().getFormat("0.##########"));
        return style;
    }
}
