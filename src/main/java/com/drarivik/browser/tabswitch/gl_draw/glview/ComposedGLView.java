/*
 * Draws a view's content as one textured quad. It owns a single GLTexturedQuad created in the
 * constructor and forwards texture, scale mode, indices, bounds, visibility, alpha, draw, release
 * and recycle calls to it. The reported content size is the texture's pixel size when a texture is
 * set, otherwise the base view's size.
 */
package com.drarivik.browser.tabswitch.gl_draw.glview;

import android.graphics.RectF;

import com.drarivik.browser.tabswitch.gl_draw.data.BitmapTexture;

import javax.microedition.khronos.opengles.GL10;

public class ComposedGLView extends GLView {
  private GLTexturedQuad helper;
  
  public ComposedGLView() {
    helper = new GLTexturedQuad();
  }
  
  public void setData(BitmapTexture texture, boolean wrap) {
    helper.setTexture(texture, wrap);
  }
  
  public void setScaleMode(GLTexturedQuad.ScaleMode scaleMode) {
    helper.setScaleMode(scaleMode);
  }
  
  public void setIndices(int... indices) {
    helper.setIndices(indices);
  }
  
  public GLTexturedQuad getHelper() {
    return helper;
  }

  @Override
  public float[] getContentSize() {
    float[] ret;
    
    // With no texture there is no pixel size to report, so the base view's size is used instead.
    if (helper != null && helper.getTexture() != null) {
      int[] texSize = helper.getTextureSize();
      
      ret = new float[2];
      ret[0] = (float)texSize[0];
      ret[1] = (float)texSize[1];
    } else {
      ret = super.getContentSize();
    }
    return ret;
  }
  
  @Override
  public void setBounds(RectF bounds) {
    // The base view's bounds are set first, then the same rectangle goes to the quad so it covers
    // the view's area.
    super.setBounds(bounds);
    helper.setBounds(bounds);
  }
  
  @Override
  public void onChildVisibilityChanged(GLView view, boolean visible) {
    // The base view handles the child bookkeeping first; the quad is then shown or hidden by the
    // same flag.
    super.onChildVisibilityChanged(view, visible);
    // The quad's enabled state follows the visible flag passed with the parent change.
    helper.setVisible(visible);
  }
  
  @Override
  public void setAlpha(float alpha) {
    // Alpha is applied to the quad only; the base view's own alpha is left as it was.
    helper.setAlpha(alpha);
  }
  
  @Override
  public void onDrawSelf(GL10 gl) {
    helper.draw(gl);
  }
  
  @Override
  public void release() {
    super.release();
    helper.releaseTexture();
  }
  
  @Override
  public void recycle() {
    super.recycle();
    helper.recycle();
  }
}
