/*
 * Renders a string as a QR code into an ImageView, either plain or with a logo centred on it. Both
 * paths size the code at 7/10 of the display width by 2/5 of its height, dividing first, so a
 * 1080×1920 screen gives 756 by 768 pixels. The plain path encodes without hints into RGB_565. The
 * logo path encodes with UTF-8, error correction level H and margin 3 into ARGB_8888, then scales
 * the logo onto the centre. Caught encoding errors leave the view with a null bitmap.
 */
package com.mu.future.logic;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class QrCodeGenerator {

	public void showQrCode(DisplayMetrics metrics, ImageView imageView, String qrCodeString) {
		new PlainQrCode().show(metrics, imageView, qrCodeString);
	}
	
	public void showQrCodeWithLogo(DisplayMetrics metrics, ImageView imageView, String qrCodeString, Bitmap bitmap) {
		new LogoQrCode().show(metrics, imageView, qrCodeString, bitmap);
	}
	
	class PlainQrCode {
		
		public void show(DisplayMetrics metrics, ImageView imageView, String qrCodeString) {
			int displayWidth = metrics.widthPixels;
			int displayHeight = metrics.heightPixels;
			// Integer division runs before the multiply, so the size rounds down in whole tenths:
			// a width of 1079 gives 7×107=749, not 755.
			final int qrWidth = 7 * (displayWidth / 10);
			final int qrHeight = 2 * (displayHeight / 5);
			Bitmap bitmap = encodeQr(qrCodeString, qrWidth, qrHeight);
			imageView.setImageBitmap(bitmap);
		}

		private Bitmap matrixToBitmap(BitMatrix matrix) {
			int w = matrix.getWidth();
			int h = matrix.getHeight();

			int[] rawData = new int[w * h];
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					int color = Color.WHITE;
					if (matrix.get(i, j)) {
						color = Color.BLACK;
					}
					rawData[i + (j * w)] = color;
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
			bitmap.setPixels(rawData, 0, w, 0, 0, w, h);
			return bitmap;
		}

		private Bitmap encodeQr(String qrCodeString, int qrWidth, int qrHeight) {
			Bitmap bitmap = null;
			QRCodeWriter writer = new QRCodeWriter();
			try {
				BitMatrix matrix = writer.encode(qrCodeString, BarcodeFormat.QR_CODE, qrWidth, qrHeight);
				bitmap = matrixToBitmap(matrix);
			} catch (WriterException e) {
				// On a WriterException the bitmap stays null, and show then sets null on the
				// ImageView.
				e.printStackTrace();
			}
			return bitmap;
		}
	}

	class LogoQrCode {

		public void show(DisplayMetrics metrics, ImageView imageView, String qrCodeString, Bitmap bitmap) {
			int displayWidth = metrics.widthPixels;
			int displayHeight = metrics.heightPixels;
			final int qrWidth = 7 * (displayWidth / 10);
			final int qrHeight = 2 * (displayHeight / 5);
			Bitmap qrImage = encodeQrWithLogo(qrCodeString, bitmap, qrWidth, qrHeight);
			imageView.setImageBitmap(qrImage);
		}
		
		private Bitmap encodeQrWithLogo(String contents, Bitmap bitmap, int qrWidth, int qrHeight) {
			Bitmap img = null;
			try {
				// Null or empty contents return null before any encoding, so the view gets no
				// image.
				if (contents == null || "".equals(contents)) {
					return null;
				}
				// 配置参数
				Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				// 容错级别
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
				// 空白区域
				hints.put(EncodeHintType.MARGIN, 3);
				// 设置图像大小
				QRCodeWriter writer = new QRCodeWriter();
				BitMatrix bm = writer.encode(contents, BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);

				int width = qrWidth;
				int height = qrHeight;

				// 二维矩阵转为一维像素数组
				int[] pixels = new int[width * height];
				for (int i = 0; i < height; i++) {
					for (int j = 0; j < width; j++) {
						if (bm.get(j, i)) {
							pixels[i * width + j] = 0xff000000;
						} else {
							pixels[i * width + j] = 0xffffffff;
						}
					}
				}
				// 生成二维码图片
				img = Bitmap.createBitmap(width, height, Config.ARGB_8888);
				img.setPixels(pixels, 0, width, 0, 0, width, height);

				// Without a logo the bare code is returned. With a logo, a drawing failure in
				// overlayLogo yields null rather than the bare code.
				if (null == bitmap) {
					return img;
				} else {
					return overlayLogo(img, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
				img = null;
			}
			return img;
		}

		private Bitmap overlayLogo(Bitmap src, Bitmap overlay) {
			Bitmap bitmap;

			// In these guards, a null or zero-sized code gives null, while a null or zero-sized
			// logo returns the code unchanged.
			if (src == null) {
				return null;
			}

			if (overlay == null) {
				return src;
			}

			// 读取二维码图和logo的尺寸
			int srcW = src.getWidth();
			int srcH = src.getHeight();
			int w = overlay.getWidth();
			int h = overlay.getHeight();

			if (srcW == 0 || srcH == 0) {
				return null;
			}

			if (w == 0 || h == 0) {
				return src;
			}

			// This factor makes the logo one fifth of the code's width. A 756-pixel code and a
			// 200-pixel logo give 756/5/200 = 0.756, so the logo is drawn about 151 pixels wide,
			// and its height scales by the same factor.
			float multiple = srcW * 1f / 5 / w;

			// 创建与底图相同大小的透明位图
			bitmap = Bitmap.createBitmap(srcW, srcH, Config.ARGB_8888);
			try {
				Canvas cv = new Canvas(bitmap);
				// 在0，0坐标开始画入src
				cv.drawBitmap(src, 0, 0, null);
				// Scaling pivots on the centre, and the logo is then drawn with its own centre on
				// that point, so it stays centred whatever the factor. The code was drawn before
				// the scale, so it keeps its full size.
				cv.scale(multiple, multiple, srcW / 2, srcH / 2);
				// 在src的中间位置画入logo
				cv.drawBitmap(overlay, (srcW - w) / 2, (srcH - h) / 2, null);
				// 保存
				cv.save(Canvas.ALL_SAVE_FLAG);
				// 恢复
				cv.restore();

			} catch (Exception e) {
				bitmap = null;
				e.getStackTrace();
			}
			return bitmap;
		}
	}

}
