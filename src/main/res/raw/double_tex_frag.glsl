precision mediump float;
uniform sampler2D u_texture;
uniform sampler2D u_mask;
varying vec2 v_texCoord;
varying vec2 v_maskCoord;
void main() {
    gl_FragColor = texture2D(u_texture, v_texCoord) * texture2D(u_mask, v_maskCoord).a;
}
