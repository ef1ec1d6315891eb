/*
 * Every method here builds an iText PdfPCell. The basic newCelda sets the text, font, column span
 * and alignment with no border. The other methods are thin layers over it: they look up label
 * text, choose a font, or add a background, a bottom rule or a box. Label overloads read a string
 * resource through GlobalContext and append a value. Image cells load bytes from the app's raw
 * resources, fetch a URL, or draw a QR code. The block builders nest a PdfPTable inside a single
 * cell so a service, an asset, a list of mechanics or a row of paint states fills a given span.
 * The colours and fonts are fields of each instance. GlobalContext must be running before any
 * label or drawable is used.
 */
package com.teltevo.talleralpha.utility;

import android.content.Context;
import android.graphics.Color;

import com.teltevo.talleralpha.R;
import com.teltevo.talleralpha.application.GlobalContext;
import com.teltevo.talleralpha.model.Vehicle.VehicleAsset;
import com.teltevo.talleralpha.model.order.ReparationState;
import com.teltevo.talleralpha.model.review.ReviewService;
import com.teltevo.talleralpha.model.review.ReviewServiceItem;
import com.teltevo.talleralpha.model.service.Mechanic;
import com.teltevo.talleralpha.model.service.Reparation;
import com.teltevo.talleralpha.model.service.Service;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Builds the cells, fonts, colours, texts and images of the PDFs. After a text (or a label's string
 * id and a value) comes the column span, then the horizontal alignment.
 */
public class PDF_HelperUtility {

    /**
     * This RGB blue draws the rule under each service-box heading.
     */
    public final BaseColor BASE_BLUE = new BaseColor(31, 78, 140);
    public final BaseColor BASE_WHITE = BaseColor.WHITE;
    public final BaseColor BASE_GRAY_LIGHT = new BaseColor(236, 239, 243);
    /**
     * This grey draws every bottom rule and every box made here.
     */
    public final BaseColor BASE_GRAY_DARK = new BaseColor(176, 184, 194);
    /**
     * Its alpha is 0, so this white is fully see-through when used as a background.
     */
    public final BaseColor BASE_TRANSPARENT = new BaseColor(255, 255, 255, 0);

    public final Font helvetica_6 = new Font(Font.FontFamily.HELVETICA, 6, Font.NORMAL);
    public final Font helvetica_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.NORMAL);
    public final Font helvetica_10 = new Font(Font.FontFamily.HELVETICA, 10, Font.NORMAL);
    public final Font helveticaBold_6 = new Font(Font.FontFamily.HELVETICA, 6, Font.BOLD);
    public final Font helveticaBold_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD);
    public final Font helveticaRedBold_6 = new Font(Font.FontFamily.HELVETICA, 6, Font.BOLD, BaseColor.RED);
    public final Font helveticaBoldWhite_8 = new Font(Font.FontFamily.HELVETICA, 8, Font.BOLD, BaseColor.WHITE);
    public final Font helveticaBlue_12 = new Font(Font.FontFamily.HELVETICA, 12, Font.UNDERLINE, BaseColor.BLUE);
    /**
     * These two fonts are private. Callers reach them only through newCeldaBold_10,
     * newCeldaBorderBottomBoll_10 and newCeldaRedBol_10.
     */
    private final Font helveticaBold_10 = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD);
    private final Font helveticaRedBold_10 = new Font(Font.FontFamily.HELVETICA, 10, Font.BOLD, BaseColor.RED);

    public String getTextView(int id) {
        // The text comes from the application's resources, so this throws a NullPointerException
        // if GlobalContext.onCreate has not set the instance yet.
        return GlobalContext.getInstance().getString(id);
    }

    /**
     * The label followed by the value.
     */
    public String getTextView(int id, String value) {
        // A null value adds nothing and prints the label alone. For example, a label "Km: " with
        // "1200" gives "Km: 1200", and with null gives "Km: ".
        return getTextView(id) + (value == null ? "" : value);
    }

    // ---- plain cells

    public PdfPCell newCelda(String text, int span, int align, Font font) {
        PdfPCell cell = new PdfPCell(new Phrase(text, font));
        cell.setColspan(span);
        cell.setHorizontalAlignment(align);
        // Every cell starts without a border. The ruled, boxed and image variants add their own
        // border on top of this.
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    public PdfPCell newCelda(String text, int span, BaseColor background, Font font) {
        // This variant is always left-aligned. The padding of 3 keeps text off the edge of the
        // coloured fill.
        PdfPCell cell = newCelda(text, span, Element.ALIGN_LEFT, font);
        cell.setBackgroundColor(background);
        cell.setPadding(3);
        return cell;
    }

    public PdfPCell newCelda(int id, int span, BaseColor background, Font font) {
        return newCelda(getTextView(id), span, background, font);
    }

    public PdfPCell newCelda(int id, String value, int span, int align, Font font) {
        return newCelda(getTextView(id, value), span, align, font);
    }

    public PdfPCell newCelda8(String text, int span, int align) {
        return newCelda(text, span, align, helvetica_8);
    }

    public PdfPCell newCelda8(String text, int span, int align, BaseColor background) {
        PdfPCell cell = newCelda8(text, span, align);
        cell.setBackgroundColor(background);
        return cell;
    }

    public PdfPCell newCelda8(int id, int span, int align) {
        return newCelda8(getTextView(id), span, align);
    }

    public PdfPCell newCelda8(int id, int span, int align, BaseColor background) {
        return newCelda8(getTextView(id), span, align, background);
    }

    public PdfPCell newCelda8(int id, String value, int align) {
        // The span is fixed at 1, so this overload takes only the alignment.
        return newCelda8(getTextView(id, value), 1, align);
    }

    public PdfPCell newCelda8(int id, String value, int span, int align) {
        return newCelda8(getTextView(id, value), span, align);
    }

    public PdfPCell newCelda6(int id, int span, int align) {
        return newCelda6(getTextView(id), span, align);
    }

    public PdfPCell newCelda6(String text, int span, int align) {
        return newCelda(text, span, align, helvetica_6);
    }

    public PdfPCell newCeldaBold_10(String text, int align) {
        return newCeldaBold_10(text, 1, align);
    }

    public PdfPCell newCeldaBold_10(String text, int span, int align) {
        return newCelda(text, span, align, helveticaBold_10);
    }

    public PdfPCell newCeldaBold_10(int id, String value, int span, int align) {
        return newCeldaBold_10(getTextView(id, value), span, align);
    }

    public PdfPCell newCeldaBold_8(String text, int span, int align) {
        return newCelda(text, span, align, helveticaBold_8);
    }

    public PdfPCell newCeldaRedBol_10(int id, String value, int span, int align) {
        return newCelda(id, value, span, align, helveticaRedBold_10);
    }

    public PdfPCell newCeldaEmpty(int span) {
        // An empty cell of the given span holds its columns. iText lays out a row only once its
        // cells add up to the table's column count, so the cells after it keep their place.
        return newCelda8("", span, Element.ALIGN_LEFT);
    }

    // ---- ruled and boxed cells

    /**
     * A filled-in value of the form, on a bottom rule.
     */
    public PdfPCell newCeldaBorderBottom(String text, int span, int align, Font font) {
        PdfPCell cell = newCelda(text, span, align, font);
        // Setting the BOTTOM border replaces the NO_BORDER set by newCelda, leaving only the
        // underline.
        cell.setBorder(Rectangle.BOTTOM);
        cell.setBorderColor(BASE_GRAY_DARK);
        return cell;
    }

    public PdfPCell newCeldaBorderBottom(String text, int span, int align) {
        return newCeldaBorderBottom(text, span, align, helvetica_8);
    }

    public PdfPCell newCeldaBorderBottom(int id, int span, int align) {
        return newCeldaBorderBottom(getTextView(id), span, align);
    }

    public PdfPCell newCeldaBorderBottom(int id, int span, int align, Font font) {
        return newCeldaBorderBottom(getTextView(id), span, align, font);
    }

    public PdfPCell newCeldaBorderBottom(int id, String value, int span, int align, Font font) {
        return newCeldaBorderBottom(getTextView(id, value), span, align, font);
    }

    public PdfPCell newCeldaBorderBottomBoll_10(int id, String value, int span, int align) {
        return newCeldaBorderBottom(id, value, span, align, helveticaBold_10);
    }

    /**
     * A column heading on a bottom rule.
     */
    public PdfPCell newCeldaBotton(int id, int span, Font font) {
        // Headings are always centred, whatever the alignment of the values under them.
        return newCeldaBorderBottom(id, span, Element.ALIGN_CENTER, font);
    }

    public PdfPCell newCeldaBorder_8(int id, String value) {
        // A boxed label-and-value cell one column wide.
        return newCeldaBorder_8(getTextView(id, value), 1);
    }

    public PdfPCell newCeldaBorder_8(String text, int span) {
        return boxed(newCelda8(text, span, Element.ALIGN_LEFT));
    }

    public PdfPCell newCeldaBorder_10(String text, int span) {
        return boxed(newCelda(text, span, Element.ALIGN_LEFT, helvetica_10));
    }

    /**
     * A blank box to write in.
     */
    public PdfPCell newCeldaEmptyBorder(int span) {
        PdfPCell cell = newCeldaBorder_8("", span);
        // The minimum height of 30 points keeps an empty box tall enough to write in. Without it,
        // the cell would shrink to one blank 8-point line plus padding.
        cell.setMinimumHeight(30);
        return cell;
    }

    /**
     * Changes the given cell and returns the same object. Its padding of 4 replaces any earlier
     * padding. A caller that wants less padding must set it after this call, as serviceBox and
     * newCeldaPaintItemOrder do.
     */
    private PdfPCell boxed(PdfPCell cell) {
        cell.setBorder(Rectangle.BOX);
        cell.setBorderColor(BASE_GRAY_DARK);
        cell.setPadding(4);
        return cell;
    }

    // ---- images

    /**
     * The app's drawable as an Image.
     */
    public Image image_checked(int drawable) {
        // Reads the resource's bytes in 4096-byte chunks into memory, then lets iText detect the
        // image format from those bytes. Try-with-resources closes the stream on every path.
        try (InputStream in = GlobalContext.getInstance().getResources().openRawResource(drawable)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            return Image.getInstance(bytes.toByteArray());
        } catch (IOException | BadElementException e) {
            // A read or decode failure becomes an unchecked exception naming the resource id.
            // Callers need no throws clause, and a bad drawable stops the document being built.
            throw new IllegalStateException("drawable " + drawable, e);
        }
    }

    public PdfPCell image_drawable(int drawable, int span) {
        return imageCell(image_checked(drawable), span);
    }

    public PdfPCell image_drawable(int drawable, int span, BaseColor background) {
        // The background is applied after imageCell, so it shows behind the image and its padding.
        PdfPCell cell = image_drawable(drawable, span);
        cell.setBackgroundColor(background);
        return cell;
    }

    /**
     * The image at the server URL; a blank cell of the span when it cannot be loaded.
     */
    public PdfPCell image_logo(String url, int span, BaseColor background, Context context) {
        PdfPCell cell;
        try {
            // Image.getInstance(URL) fetches the image on the calling thread. On Android that must
            // not be the main thread.
            cell = imageCell(Image.getInstance(new URL(url)), span);
        } catch (IOException | BadElementException e) {
            // A failed fetch or decode leaves a blank cell with the same span. The row keeps its
            // shape, and the background below is still applied.
            cell = newCeldaEmpty(span);
        }
        cell.setBackgroundColor(background);
        return cell;
    }

    /**
     * The image at the server URL; a failed load throws.
     */
    public PdfPCell newCeldaImage(String url, Context context) throws IOException, BadElementException {
        // Always one column wide. Unlike image_logo, this lets the error reach the caller.
        return imageCell(Image.getInstance(new URL(url)), 1);
    }

    /**
     * The image at the server URL on a bottom rule, as a signature; a failed load throws.
     */
    public PdfPCell newCeldaImageBorderBotton(String url) throws IOException, BadElementException {
        // The bottom border replaces the NO_BORDER from imageCell, giving a signature line under
        // the image. The border colour is left as the cell's default, not the grey used elsewhere.
        PdfPCell cell = newCeldaImage(url, null);
        cell.setBorder(Rectangle.BOTTOM);
        return cell;
    }

    /**
     * The QR code of the text.
     */
    public PdfPCell image_qr(GenerateQR generator, int span, BaseColor background, String text, Context context) {
        try {
            // GenerateQR draws a 200 by 200 QR code. The true flag in imageCell then scales it to
            // the cell's width.
            PdfPCell cell = imageCell(generator.generate(text), span);
            cell.setBackgroundColor(background);
            return cell;
        } catch (BadElementException e) {
            // The checked BadElementException becomes an unchecked one whose message is the
            // encoded text.
            throw new IllegalArgumentException(text, e);
        }
    }

    private PdfPCell imageCell(Image image, int span) {
        // The true flag makes iText scale the image to the cell's width. The cell's size therefore
        // sets the image's size, not the image's pixel count.
        PdfPCell cell = new PdfPCell(image, true);
        cell.setColspan(span);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_TOP);
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPadding(3);
        return cell;
    }

    /**
     * A value cell on a bottom rule, filled with the vehicle's colour (such as "#1E4D8C").
     */
    public PdfPCell getColorVehicle(int span, String color, Font font) {
        // The text is a single space, so even a blank colour cell has a line's height and its
        // bottom rule.
        PdfPCell cell = newCeldaBorderBottom(" ", span, Element.ALIGN_LEFT, font);
        // The cell is left blank and ruled when Utility.IS_EMPTY_OR_NULL reports the colour text
        // missing.
        if (!Utility.IS_EMPTY_OR_NULL(color)) {
            try {
                // Color.parseColor accepts forms such as "#RRGGBB". Only red, green and blue are
                // copied, so any alpha is dropped. For example, "#FF8000" becomes BaseColor(255,
                // 128, 0).
                int rgb = Color.parseColor(color);
                cell.setBackgroundColor(new BaseColor(Color.red(rgb), Color.green(rgb), Color.blue(rgb)));
            } catch (IllegalArgumentException e) {
                // not a colour that Android knows: the name is printed instead
                cell.setPhrase(new Phrase(color, font));
            }
        }
        return cell;
    }

    // ---- review and order blocks

    /**
     * One service box of the review grid: its name, then each item with its status icon.
     */
    public PdfPCell loadItemsRV(Service service, int size) {
        return serviceBox(service, size, false);
    }

    /**
     * A service box with each item's price including taxes, shown only when seePrices.
     */
    public PdfPCell loadItemsRV_VIVAS(ReviewService service, int size, Boolean seePrices) {
        // seePrices is unboxed on the way to serviceBox, so a null Boolean throws a
        // NullPointerException.
        return serviceBox(service, size, seePrices);
    }

    private PdfPCell serviceBox(Service service, int size, boolean prices) {
        // Item names use the given size, and the heading uses size + 1 in bold. For example, size
        // 6 gives 7-point headings.
        Font font = new Font(Font.FontFamily.HELVETICA, size);
        // The table has 10 columns. Each item row fills all of them: icon 1 plus name 9, or icon
        // 1, name 6 and price 3 when prices are shown.
        PdfPTable table = new PdfPTable(10);
        table.setWidthPercentage(100);
        PdfPCell heading = newCelda(service.getName(), 10, Element.ALIGN_LEFT, new Font(Font.FontFamily.HELVETICA, size + 1, Font.BOLD));
        heading.setBorder(Rectangle.BOTTOM);
        heading.setBorderColor(BASE_BLUE);
        table.addCell(heading);
        // A service with a null item list prints only its heading.
        if (service.getService_item() != null) {
            for (ReviewServiceItem item : service.getService_item()) {
                // Statuses 1 to 4 map in order to green, orange, red and blue. For example, status
                // 3 picks icons[2], ic_check_red, and any other status gives a blank icon cell.
                table.addCell(statusIcon(item.getStatus(), size, R.drawable.ic_check_green, R.drawable.ic_check_orange, R.drawable.ic_check_red, R.drawable.ic_check_blue));
                table.addCell(newCelda(item.getName(), prices ? 6 : 9, Element.ALIGN_LEFT, font));
                if (prices) {
                    // Prints the item's stored price_iva, which is not computed here. When a
                    // caller needs a fresh value, it must call setPrice_iva before this.
                    table.addCell(newCelda(PatternFormatUtility.CURRENCY_FORMAT_POS(item.getPrice_iva(), ""), 3, Element.ALIGN_RIGHT, font));
                }
            }
        }
        // The padding of 2 is set after boxed, so it overrides the 4 that boxed applies.
        PdfPCell cell = boxed(new PdfPCell(table));
        cell.setPadding(2);
        return cell;
    }

    /**
     * The asset's name with its state icon: green good, orange regular, red bad.
     */
    public PdfPCell loadVehicleAsset(VehicleAsset asset, int size) {
        // The table has 8 columns: icon 1 and name 7.
        PdfPTable table = new PdfPTable(8);
        table.setWidthPercentage(100);
        // Only three icons are passed, so a state of 0 or 4 gets a blank cell.
        table.addCell(statusIcon(asset.getState(), size, R.drawable.ic_check_green, R.drawable.ic_check_orange, R.drawable.ic_check_red));
        table.addCell(newCelda(asset.getName(), 7, Element.ALIGN_LEFT, new Font(Font.FontFamily.HELVETICA, size)));
        PdfPCell cell = new PdfPCell(table);
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * The icon of a 1-based state at the text's size, blank when the state has none.
     */
    private PdfPCell statusIcon(int state, int size, int... icons) {
        // An out-of-range state still fills one column, so the row stays complete. For example,
        // with three icons, state 4 gets an empty cell.
        if (state < 1 || state > icons.length) {
            return newCeldaEmpty(1);
        }
        Image icon = image_checked(icons[state - 1]);
        // The icon is fitted to the text size plus 2 points. For example, size 6 gives at most 8
        // by 8 points.
        icon.scaleToFit(size + 2, size + 2);
        // The false flag keeps the scaled size instead of stretching the icon to the column width.
        PdfPCell cell = noBorder(new PdfPCell(icon, false));
        cell.setPaddingTop(2);
        return cell;
    }

    /**
     * The mechanics of a repair row: each name under "mechanic" (2 of 3 columns) and the time
     * under "duration" (1 of 3).
     */
    public PdfPCell loadMechanic(ArrayList<Mechanic> mechanics, int span, BaseColor background) {
        return mechanicTable(mechanics, span, background, false);
    }

    /**
     * The same, boxed, for the paint rows.
     */
    public PdfPCell loadMechanicBorder(ArrayList<Mechanic> mechanics, int span, BaseColor background) {
        return mechanicTable(mechanics, span, background, true);
    }

    private PdfPCell mechanicTable(ArrayList<Mechanic> mechanics, int span, BaseColor background, boolean border) {
        PdfPTable table = new PdfPTable(3);
        table.setWidthPercentage(100);
        // A null or empty list still gives one full-width blank row, so the cell shows the
        // background with nothing in it.
        if (mechanics == null || mechanics.isEmpty()) {
            table.addCell(newCelda8("", 3, Element.ALIGN_LEFT, background));
        } else {
            for (Mechanic mechanic : mechanics) {
                // Each mechanic takes one row: the name spans 2 columns and the time 1, which adds
                // up to the table's 3.
                table.addCell(newCelda8(mechanic.getName(), 2, Element.ALIGN_LEFT, background));
                table.addCell(newCelda8(mechanic.getTime(), 1, Element.ALIGN_LEFT, background));
            }
        }
        PdfPCell cell = new PdfPCell(table);
        // The span and background are set on the outer cell so it fits the caller's row. The flag
        // then picks boxed or borderless.
        cell.setColspan(span);
        cell.setBackgroundColor(background);
        return border ? boxed(cell) : noBorder(cell);
    }

    private PdfPCell noBorder(PdfPCell cell) {
        cell.setBorder(Rectangle.NO_BORDER);
        return cell;
    }

    /**
     * n cells naming the order's reparation states.
     */
    public PdfPCell newCeldaPaintHeader(ArrayList<ReparationState> states, int n) {
        // Each state fills one of the n columns, so when n equals the number of states they form
        // exactly one row. The states list must not be null.
        PdfPTable table = new PdfPTable(n);
        table.setWidthPercentage(100);
        for (ReparationState state : states) {
            table.addCell(newCeldaBorderBottom(state.getName(), 1, Element.ALIGN_CENTER, helvetica_6));
        }
        PdfPCell cell = noBorder(new PdfPCell(table));
        // The span of n makes the nested table take n columns of the parent row, lining up with
        // newCeldaPaintItemOrder.
        cell.setColspan(n);
        return cell;
    }

    /**
     * n cells: ic_checked under each state that the item's reparation goes through, ic_circle
     * under the others.
     */
    public PdfPCell newCeldaPaintItemOrder(ArrayList<ReparationState> states, Reparation reparation, int n) {
        PdfPTable table = new PdfPTable(n);
        table.setWidthPercentage(100);
        for (ReparationState state : states) {
            // The reparation must not be null. A null states list marks every column with a
            // circle. For example, states with ids 1, 2 and 3 against reparation states [2] give
            // circle, check, circle.
            boolean done = reparation.getStates() != null && reparation.getStates().contains(state.getId());
            table.addCell(image_drawable(done ? R.drawable.ic_checked : R.drawable.ic_circle, 1));
        }
        PdfPCell cell = boxed(new PdfPCell(table));
        cell.setColspan(n);
        // The padding of 0 comes after boxed, so the icon cells line up under the header cells.
        cell.setPadding(0);
        return cell;
    }
}
