package com.teltevo.talleralpha.utility;

import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.BarcodeQRCode;

/**
 * Encodes a text as a QR code image.
 */
public class GenerateQR {

    public Image generate(String text) throws BadElementException {
        return new BarcodeQRCode(text, 200, 200, null).getImage();
    }
}
