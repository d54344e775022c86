/*
 * Draws one rectangle as four vertices, optionally textured from a BitmapTexture and tinted by
 * one, two or four corner colors. The setters for bounds, scale mode, texture, colors and alpha
 * each rebuild their own float buffer, and draw hands whichever buffers are ready to
 * GLMatrixManager.drawBuffers. Vertices, texture coordinates and colors all use the same corner
 * order (top-left, top-right, bottom-left, bottom-right), so entry i of each buffer describes the
 * same corner. setTexture does not recompute vertices, so for ScaleXY or ScaleNeed to fit the
 * texture, set the texture before the bounds, or change bounds or mode afterwards.
 */
package com.drarivik.browser.tabswitch.gl_draw.glview;

import android.graphics.Color;
import android.graphics.RectF;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLCapabilities;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRenderable;
import com.drarivik.browser.tabswitch.gl_draw.util.GLBufferAllocator;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GLTexturedQuad extends GLRenderable {
    /* 纹理贴图矩形 */
    private FloatBuffer vertexBuffer;
    /* 纹理坐标 */
    private FloatBuffer texCoordBuffer;

    /**
     * Sixteen floats: one premultiplied RGBA value per corner, built by updateColors.
     */
    private FloatBuffer colorBuffer;
    /* 顶点索引，为空时按四个顶点画一个矩形 */
    private ByteBuffer indexBuffer;
    
    /**
     * While empty, draw returns at once and updateVertices builds nothing.
     */
    private RectF bounds = new RectF();  //边界
    private BitmapTexture texture = null;//纹理数据 
    private ScaleMode scaleMode = ScaleMode.ScaleXY;
    private boolean visible = true; //可见性标志
    /**
     * -1 until set. setColors stores the first color's alpha channel (0 to 255) here, while
     * setAlpha stores a clamped 0 to 1 value. draw skips only when it is exactly 0.
     */
    private float alpha = -1; //透明度

    /**
     * After setTexture this holds coordinates normalized to the padded texture size, not pixels.
     */
    private RectF textureRect = new RectF();
    /**
     * Passed to texture.release by recycle.
     */
    private boolean keepTexture = true;

    /**
     * 背景颜色
     */
    protected int[] colors;

    /**
     * 设置背景颜色，如果只设置一个，则纯色填充背景；如果设置两个颜色，则上下垂直过度；如果设置4个颜色，则四角过度]
     * @param c 可选，1 or 2 or 4
     */
    public void setColors(int... c) {
        // Any other count throws, so an empty call such as setColors() fails here.
        if (c.length != 1 && c.length != 2 && c.length != 4) {
            throw new RuntimeException("背景颜色个数设置错误！");
        }
        // Compares by reference, so passing the same array again does not rebuild the buffer even
        // if its contents changed.
        if (colors != c) {
            colors = c;
            alpha = Color.alpha(colors[0]); //记录透明度
            updateColors();
        }
    }

    /**
     * 设置透明参数,0-1范围
     * @param alpha 0-1范围
     */
    public void setAlpha(float alpha) {
        // Clamps the input, so 1.7 becomes 1 and -0.2 becomes 0.
        alpha = Math.max(0, Math.min(1, alpha));
        // A missing colorBuffer forces a first build even when alpha is unchanged.
        if (this.alpha != alpha || colorBuffer == null) {
            this.alpha = alpha;
            // At zero alpha the texture's GL copy is released; draw skips anyway while alpha is 0.
            if (this.alpha == 0 && texture != null) {
                texture.release(false);
            }

            // Rounds to 0 to 255: 0.5 gives 127.5 + 0.5, which truncates to 128.
            int alphaInt = (int) (this.alpha * 255 + 0.5);
            if (colors == null) {
                // White with the given alpha, so a texture is only faded, not tinted.
                colors = new int[] {Color.argb(alphaInt, 255, 255, 255)};
            } else {
                // Rewrites the alpha of each color in place, which also changes the array passed
                // to setColors because that array is held by reference.
                for (int i = 0; i < colors.length; i++) {
                    int r = Color.red(colors[i]);
                    int b = Color.blue(colors[i]);
                    int g = Color.green(colors[i]);
                    colors[i] = Color.argb(alphaInt, r, g, b);
                }
            }
            updateColors();
        }
    }

    /**
     * Draws the four vertices as the given triangles instead of one strip; no indices restores
     * the strip.
     */
    public void setIndices(int... indices) {
        if (indices == null || indices.length == 0) {
            indexBuffer = null;
            return;
        }
        // Each index is cast to a byte, and values 0 to 3 address the four corners in vertex
        // order. Absolute puts leave the buffer position at 0 for drawing.
        indexBuffer = GLBufferAllocator.allocateByteBuffer(indices.length);
        for (int i = 0; i < indices.length; i++) {
            indexBuffer.put(i, (byte) indices[i]);
        }
    }

    public void setTexture(BitmapTexture newTexture, boolean keepTexture) {
        setTexture(newTexture, null, keepTexture);
    }

    /**
     * A null or empty textureRect means the whole image, in pixels.
     */
    public void setTexture(BitmapTexture newTexture, RectF textureRect, boolean keepTexture) {
        if (newTexture != null) {
            // Forced true when the device cannot reload textures, so recycle then keeps the
            // texture.
            this.keepTexture = keepTexture || !GLCapabilities.getInstance().canReloadTextures();

            if (textureRect == null || textureRect.isEmpty()) {
                int[] sizes = newTexture.getSize();
                this.textureRect.set(0, 0, sizes[0], sizes[1]);
            } else {
                this.textureRect.set(textureRect);
            }

            if (this.texture != null) {
                // The old texture is released with keep set only when a different texture replaces
                // it and the caller asked to keep it.
                this.texture.release((this.texture != newTexture) && keepTexture);
            }
            this.texture = newTexture;
            int[] sizes = this.texture.getSize();
            int[] texSizes = this.texture.getPaddedSize();
            // The image sits centered in its padded texture, so the pixel rect shifts by half the
            // padding. For example, 100x60 in 128x64 gives moveX 14 and moveY 2.
            float moveX = (texSizes[0] - sizes[0]) / 2.0f;
            float moveY = (texSizes[1] - sizes[1]) / 2.0f;
            this.textureRect.offset(moveX, moveY);
            // Normalizes by the padded size: continuing the example, (14,2,114,62) becomes about
            // (0.109, 0.031, 0.891, 0.969).
            this.textureRect.set(this.textureRect.left / texSizes[0], this.textureRect.top / texSizes[1],
                    this.textureRect.right / texSizes[0], this.textureRect.bottom / texSizes[1]);
            updateTexCoords();
        }
    }

    /**
     * Frees only the GL side and keeps the reference; draw calls texture.load again on its next
     * pass.
     */
    public void releaseTexture() {
        if (texture != null) {
            texture.release(false);
        }
    }

    /**
     * 清理资源
     */
    public void recycle() {
        // Releases the texture and drops all three vertex-side buffers. colors and indexBuffer
        // survive. Emptying bounds keeps draw idle until setBounds is called again.
        if(texture != null) {
            texture.release(this.keepTexture);
            texture = null;
        }
        if(vertexBuffer != null) {
            vertexBuffer.clear();
            vertexBuffer = null;
        }
        if(texCoordBuffer != null) {
            texCoordBuffer.clear();
            texCoordBuffer = null;
        }
        if(colorBuffer != null) {
            colorBuffer.clear();
            colorBuffer = null;
        }
        bounds.setEmpty();
    }

    /**
     * 设置位置矩形
     * 问题：不要频繁调用此方法，比较和分配Buffer时GC会抖动
     * @param newRect 目标位置
     */
    public void setBounds(RectF newRect) {
        // A null rect or an equal one is ignored. Each real change allocates a new vertex buffer.
        if (newRect != null && !newRect.equals(bounds)) {
            bounds.set(newRect);
            updateVertices();
        }
    }

    /**
     * Reads x, y, width, height: (10, 20, 100, 50) gives the RectF (10, 20, 110, 70). Fewer than
     * four values are ignored.
     */
    public void setBounds(float... n) {
        if (n.length >= 4) {
            setBounds(new RectF(n[0], n[1], n[0] + n[2], n[1] + n[3]));
        }
    }

    /**
     * 设置对应在纹理作用范围
     * @param mode 拉伸模式
     */
    public void setScaleMode(ScaleMode mode) {
        if(this.scaleMode != mode) {
            this.scaleMode = mode;
            updateVertices(); //修改模式后重新计算顶点
        }
    }

    /**
     * Hiding frees the texture's GL copy, and showing reloads it through GLRender.getGL().
     */
    public void setVisible(boolean visibility) {
        if (visible != visibility) {
            visible = visibility;
            if (texture != null) {
                if (!visible) {
                    texture.release(false);
                } else {
                    texture.load(GLRender.getGL());
                }
            }
        }
    }

    public BitmapTexture getTexture() {
        return texture;
    }

    public int[] getTextureSize() {
        // Returns {0, 0} when no texture is set.
        return texture == null ? (new int[2]) : texture.getSize();
    }

    public void draw(GL10 gl) {
        // Nothing is drawn for empty bounds, when hidden, or when alpha is zero.
        if (bounds.isEmpty() || !visible || alpha == 0) {
            return;
        }
        // load runs on every draw. If no texture is set or it fails to load, a quad with colors is
        // still drawn untextured.
        boolean hasTexture = texture != null && (texture.load(gl));
        boolean hasColor = colorBuffer != null;
        if (!hasTexture && !hasColor) {
            return;
        }
        if (hasTexture) {
            texture.bind(gl);
        }

        lockThread();

        // The texture coordinates are passed only when the texture is bound, and colors only when
        // built. A null indexBuffer means the plain four-vertex rectangle.
        GLMatrixManager.getInstance().drawBuffers(gl, hasTexture ? texCoordBuffer : null,
                hasColor ? colorBuffer : null, vertexBuffer, indexBuffer);

        unlockThread();
    }

    //根据拉伸模式更新要绘制的原形的顶点数组
    private void updateVertices() {
        if (bounds.isEmpty()) {
            return;
        }
        RectF newRect = new RectF(bounds);
        // FitXY skips this block and stretches the texture over the whole bounds.
        if (texture != null && scaleMode != ScaleMode.FitXY) {
            int[] sizes = texture.getSize(); //纹理长宽
            float texWidth = sizes[0];
            float texHeight = sizes[1];
            boolean needShrink = newRect.width() < sizes[0] || newRect.height() < sizes[1];
            // ScaleXY always fits the texture's aspect ratio inside bounds, while ScaleNeed does
            // so only when bounds are smaller than the texture in either direction. Otherwise the
            // natural size is kept. For example, bounds 200x100 with a 400x100 texture: 2 < 4, so
            // the width is 200 and the height is 50.
            if (scaleMode == ScaleMode.ScaleXY || needShrink) {
                if (newRect.width() / newRect.height() < sizes[0] / (float) sizes[1]) {
                    texWidth = newRect.width();
                    texHeight = texWidth * sizes[1] / sizes[0];
                } else {
                    texHeight = newRect.height();
                    texWidth = texHeight * sizes[0] / sizes[1];
                }
            }

            // Centers the fitted size: in the example above dx is 0 and dy is 25, giving a 200x50
            // band in the middle.
            float dx = (newRect.width() - texWidth) / 2;
            float dy = (newRect.height() - texHeight) / 2;
            // right is left + dx + texWidth written another way, and bottom likewise.
            newRect.set(newRect.left + dx, newRect.top + dy, newRect.left + (newRect.width() + texWidth) / 2,
                    newRect.top + (newRect.height() + texHeight) / 2);
        }

        // Corner order must match the texture coordinates and colors: top-left, top-right,
        // bottom-left, bottom-right.
        float[] vertexArray = new float[]{
           newRect.left, newRect.top,
            newRect.right, newRect.top,
            newRect.left, newRect.bottom,
            newRect.right, newRect.bottom,
        };
        vertexBuffer = GLBufferAllocator.allocateFloatBuffer(vertexArray.length);
        vertexBuffer.put(vertexArray);
        vertexBuffer.position(0);
    }

    //根据纹理作用范围更新纹理坐标数组
    private void updateTexCoords() {
        if (texture == null) {
            return;
        }
        // Clips the requested region to the part of the texture that holds image data.
        RectF texRect = new RectF(texture.getTexCoordRect());
        // intersect updates texRect in place. With no overlap the rect becomes all zeros, so every
        // corner samples the same point.
        if (!texRect.intersect(textureRect)) {
            texRect.setEmpty();
        }
        float[] textureCoordinates = new float[]{
            texRect.left, texRect.top,
            texRect.right, texRect.top,
            texRect.left, texRect.bottom,
            texRect.right, texRect.bottom
        };

        texCoordBuffer = GLBufferAllocator.allocateFloatBuffer(textureCoordinates.length);
        texCoordBuffer.put(textureCoordinates);
        texCoordBuffer.position(0);
    }

    private void updateColors() {
        float[][] colorsF = null;
        if (colors.length == 1) {
            // Premultiplies RGB by alpha, and the alpha component is also multiplied by alpha:
            // 0x80FF0000 gives a red of about 0.502 and an alpha of about 0.252.
            colorsF = new float[][]{
                    {Color.red(colors[0]) / 255f * Color.alpha(colors[0]) / 255f,
                            Color.green(colors[0]) / 255f * Color.alpha(colors[0]) / 255f,
                            Color.blue(colors[0]) / 255f * Color.alpha(colors[0]) / 255f,
                            Color.alpha(colors[0]) / 255f * Color.alpha(colors[0]) / 255f}
            };
        } else if (colors.length == 2) {
            colorsF = new float[][]{
                    {Color.red(colors[0]) / 255f * Color.alpha(colors[0]) / 255f,
                            Color.green(colors[0]) / 255f * Color.alpha(colors[0]) / 255f,
                            Color.blue(colors[0]) / 255f * Color.alpha(colors[0]) / 255f,
                            Color.alpha(colors[0]) / 255f * Color.alpha(colors[0]) / 255f},
                    {Color.red(colors[1]) / 255f * Color.alpha(colors[1]) / 255f,
                            Color.green(colors[1]) / 255f * Color.alpha(colors[1]) / 255f,
                            Color.blue(colors[1]) / 255f * Color.alpha(colors[1]) / 255f,
                            Color.alpha(colors[1]) / 255f * Color.alpha(colors[1]) / 255f}
            };
        } else if (colors.length == 4) {
            colorsF = new float[][]{
                    {Color.red(colors[0]) / 255f * Color.alpha(colors[0]) / 255f,
                            Color.green(colors[0]) / 255f * Color.alpha(colors[0]) / 255f,
                            Color.blue(colors[0]) / 255f * Color.alpha(colors[0]) / 255f,
                            Color.alpha(colors[0]) / 255f * Color.alpha(colors[0]) / 255f},
                    {Color.red(colors[1]) / 255f * Color.alpha(colors[1]) / 255f,
                            Color.green(colors[1]) / 255f * Color.alpha(colors[1]) / 255f,
                            Color.blue(colors[1]) / 255f * Color.alpha(colors[1]) / 255f,
                            Color.alpha(colors[1]) / 255f * Color.alpha(colors[1]) / 255f},
                    {Color.red(colors[2]) / 255f * Color.alpha(colors[2]) / 255f,
                            Color.green(colors[2]) / 255f * Color.alpha(colors[2]) / 255f,
                            Color.blue(colors[2]) / 255f * Color.alpha(colors[2]) / 255f,
                            Color.alpha(colors[2]) / 255f * Color.alpha(colors[2]) / 255f},
                    {Color.red(colors[3]) / 255f * Color.alpha(colors[3]) / 255f,
                            Color.green(colors[3]) / 255f * Color.alpha(colors[3]) / 255f,
                            Color.blue(colors[3]) / 255f * Color.alpha(colors[3]) / 255f,
                            Color.alpha(colors[3]) / 255f * Color.alpha(colors[3]) / 255f}
            };
        }

        if (colorsF != null) {
            // Each of n colors fills 4/n consecutive corners at index i*4/n + j. One color covers
            // all four corners. Two colors put the first on the top corners and the second on the
            // bottom ones. Four colors give one per corner in vertex order.
            colorBuffer = GLBufferAllocator.allocateFloatBuffer(16);
            for (int i = 0; i < colorsF.length; i++) {
                for (int j = 0; j < 4 / colorsF.length; j++) {
                    int index = i * 4 / colorsF.length + j;
                    for (int k = 0; k < colorsF[i].length; k++) {
                        colorBuffer.put(index * 4 + k, colorsF[i][k]);
                    }
                }
            }
        }
    }

    public static enum ScaleMode {
        FitXY,     //拉伸至填满矩形，可能改变纹理比例
        ScaleXY,   //按纹理长宽比例缩放至完全显示：各像素等比，可能导致不能填满矩形
        ScaleNeed, //仅当矩形小于纹理时等比缩小，否则按纹理原尺寸居中
    }
}
