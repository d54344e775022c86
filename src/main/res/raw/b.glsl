precision mediump float;
uniform sampler2D u_Texture;
uniform float u_use_texture;
varying vec4 v_Color;
varying vec2 v_TexCoordinate;

void main() {
    if (u_use_texture > 0.5) {
        gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * v_Color;
    } else {
        gl_FragColor = v_Color;
    }
}
