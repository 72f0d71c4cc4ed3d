/*
 * Runs shader source text through objects obtained from a.a() in two directions, and its main
 * method makes one round trip on a face-reshaping GLSL fragment shader. It prints what comes back,
 * so a matching pair prints the shader source unchanged. encryptShader and decryptShader take the
 * same path: look up an object for a fixed key literal with a.a().c(key) and use it when it is
 * non-null. Otherwise they cut a 16-character IV out of b.b applied to the "MD5" call on the key
 * bytes, then build an object from key, IV and 128. The two methods share no state beyond that
 * repeated key literal and differ only in the final call, b in encryptShader and a in
 * decryptShader. A GeneralSecurityException is printed and turned into an empty string.
 */
package com.tormeria.kalle.util;

import com.tormeria.beautylibrary.c.b;
import com.tormeria.beautylibrary.c.c;
import com.tormeria.beautylibrary.manager.a;

import java.security.GeneralSecurityException;

/**
 * Holds no fields and only static methods. The key literal is written out inside each method
 * rather than stored once, so a change to it must be made in both methods or they stop selecting
 * the same object and deriving the same IV.
 */
public class ShaderDeUtil {
    /**
     * In the shader, cartesianPoints must be pixel positions in the same space as textureWidth and
     * textureHeight. The early exit divides landmark 46 by them, and the warps run after
     * textureCoordinate is multiplied by them, then divided back before sampling. The exit samples
     * unchanged when enableReshape is 0 or landmark 46 lies within 3% of the left or top edge:
     * x=20 on a 720-wide texture gives about 0.028, which exits. Every radius is a multiple of the
     * distance between points 74 and 77, so effects scale with the face's size in the image, and
     * each warp reads the previous warp's output.
     */
    public static void main(String[] args) {
       // pixWrap subtracts from a pixel-space coordinate the vector targetPosition -
       // originPosition scaled by clamp(1 - distance/radius, 0, 1), so at half the radius the
       // sample shifts by half that vector and past the radius it does not move. Each feature aims
       // a fraction of the way from one landmark toward another: the eyebrow step uses
       // intensity*0.18, so intensity 1.0 aims 18% of the way. enlargeEye scales the offset from a
       // centre by clamp(1 - intensity*(1 - (d/r)^2), 0, 1); intensity 0.2 at d/r 0.5 gives 0.85,
       // sampling nearer the centre and so magnifying it.
       String encrypted =  ShaderDeUtil.encryptShader( "precision mediump float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform vec2 cartesianPoints[106];\n" +
                "uniform int shapeType[13];\n" +
                "#define INDEX_EYE_BROW      0   // 眉毛\n" +
                "#define INDEX_FACE_SHAVE    1   // 削脸\n" +
                "#define INDEX_FACE_NARROW   2   // 瘦脸\n" +
                "#define INDEX_CHIN          3   // 下巴\n" +
                "#define INDEX_FOREHEAD      4   // 额头\n" +
                "#define INDEX_EYE_ENLARGE   5   // 大眼\n" +
                "#define INDEX_EYE_DISTANCE  6   // 眼距\n" +
                "#define INDEX_EYE_CORNER    7   // 眼角\n" +
                "#define INDEX_NOSE_THIN     8   // 瘦鼻\n" +
                "#define INDEX_ALAE          9   // 开眼角\n" +
                "#define INDEX_PROBOSCIS    10   // 长鼻\n" +
                "#define INDEX_MOUTH        11   // 嘴型\n" +
                "#define INDEX_SIZE 12           // 索引大小\n" +
                "uniform float reshapeIntensity[INDEX_SIZE];\n" +
                "// 纹理宽度\n" +
                "uniform int textureWidth;\n" +
                "// 纹理高度\n" +
                "uniform int textureHeight;\n" +
                "uniform int enableReshape;\n" +
                "\n" +
                "vec2 pixWrap(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius)\n" +
                "{\n" +
                "    vec2 offset = vec2(0.0);\n" +
                "    vec2 result = vec2(0.0);\n" +
                "    vec2 direction = targetPosition - originPosition;\n" +
                "    float infect = distance(textureCoord, originPosition)/radius;\n" +
                "    infect = 1.0 - infect;\n" +
                "    infect = clamp(infect, 0.0, 1.0);\n" +
                "    /* infect = pow(infect, 3.0);*/\n" +
                "    offset = direction * infect;\n" +
                "    result = textureCoord - offset;\n" +
                "    return result;\n" +
                "}\n" +
                "// 大眼处理\n" +
                "vec2 enlargeEye(vec2 currentCoordinate, vec2 circleCenter, float radius, float intensity)\n" +
                "{\n" +
                "    float currentDistance = distance(currentCoordinate, circleCenter);\n" +
                "    float weight = currentDistance / radius;\n" +
                "    weight = 1.0 - intensity * (1.0 - weight * weight);\n" +
                "    weight = clamp(weight, 0.0, 1.0);\n" +
                "    currentCoordinate = circleCenter + (currentCoordinate - circleCenter) * weight;\n" +
                "    return currentCoordinate;\n" +
                "}\n" +
                "vec2 eyebrow(vec2 currentCoordinate,float faceLength)\n" +
                "{\n" +
                "    vec2 coordinate=currentCoordinate;\n" +
                "    vec2 currentPoint=vec2(0.0);\n" +
                "    vec2 destPoint=vec2(0.0);\n" +
                "    float eyebrowsclale=reshapeIntensity[INDEX_EYE_BROW]*0.18;\n" +
                "    float radius=faceLength*0.2;\n" +
                "    currentPoint = cartesianPoints[68];\n" +
                "    destPoint = currentPoint + (cartesianPoints[38] - currentPoint) * eyebrowsclale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[70];\n" +
                "    destPoint = currentPoint + (cartesianPoints[40] - currentPoint) * eyebrowsclale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[71];\n" +
                "    destPoint = currentPoint + (cartesianPoints[41] - currentPoint) * eyebrowsclale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[69];\n" +
                "    destPoint = currentPoint + (cartesianPoints[39] - currentPoint) * eyebrowsclale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[67];\n" +
                "    destPoint = currentPoint + (cartesianPoints[37] - currentPoint) * eyebrowsclale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[66];\n" +
                "    destPoint = currentPoint + (cartesianPoints[36] - currentPoint) * eyebrowsclale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[65];\n" +
                "    destPoint = currentPoint + (cartesianPoints[35] - currentPoint) * eyebrowsclale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[64];\n" +
                "    destPoint = currentPoint + (cartesianPoints[34] - currentPoint) * eyebrowsclale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    return coordinate;\n" +
                "}\n" +
                "//\n" +
                "vec2 eyeLen(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "    vec2 coordinate = currentCoordinate;\n" +
                "    vec2 currentPoint = vec2(0.0);\n" +
                "    vec2 destPoint = vec2(0.0);\n" +
                "    float   eyeLenScale=reshapeIntensity[INDEX_EYE_DISTANCE]*0.25;\n" +
                "    float radius=faceLength*0.3;\n" +
                "\n" +
                "    currentPoint=cartesianPoints[55];\n" +
                "    destPoint=currentPoint+(cartesianPoints[78]-currentPoint)*eyeLenScale*0.48;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint=cartesianPoints[52];\n" +
                "    destPoint=currentPoint+(cartesianPoints[78]-currentPoint)*eyeLenScale*0.14;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint=cartesianPoints[58];\n" +
                "    destPoint=currentPoint+(cartesianPoints[79]-currentPoint)*eyeLenScale*0.48;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint=cartesianPoints[61];\n" +
                "    destPoint=currentPoint+(cartesianPoints[79]-currentPoint)*eyeLenScale*0.14;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    return coordinate;\n" +
                "}\n" +
                "\n" +
                "vec2 eyeStrech(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "    vec2 coordinate = currentCoordinate;\n" +
                "    vec2 currentPoint = vec2(0.0);\n" +
                "    vec2 destPoint = vec2(0.0);\n" +
                "    float eyeAngleScale = reshapeIntensity[INDEX_ALAE] * 0.08;\n" +
                "    float radius = faceLength * 0.12;\n" +
                "\n" +
                "    currentPoint = cartesianPoints[52];\n" +
                "    destPoint = currentPoint + (cartesianPoints[55] - currentPoint) * -eyeAngleScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[61];\n" +
                "    destPoint = currentPoint + (cartesianPoints[58] - currentPoint) * -eyeAngleScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    return coordinate;\n" +
                "}\n" +
                "// 削脸\n" +
                "vec2 faceShave(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "    vec2 coordinate = currentCoordinate;\n" +
                "    vec2 currentPoint = vec2(0.0);\n" +
                "    vec2 destPoint = vec2(0.0);\n" +
                "    float faceShaveScale = reshapeIntensity[INDEX_FACE_SHAVE] * 0.12;\n" +
                "    float radius = faceLength * 1.0;\n" +
                "\n" +
                "    // 下巴中心\n" +
                "    vec2 chinCenter = (cartesianPoints[16] + cartesianPoints[93]) * 0.5;\n" +
                "    currentPoint = cartesianPoints[13];\n" +
                "    destPoint = currentPoint + (chinCenter - currentPoint) * faceShaveScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[19];\n" +
                "    destPoint = currentPoint + (chinCenter - currentPoint) * faceShaveScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    return coordinate;\n" +
                "}\n" +
                "//眼角度\n" +
                "vec2 eyeAngle(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "    vec2 coordinate = currentCoordinate;\n" +
                "    vec2 currentPoint = vec2(0.0);\n" +
                "    vec2 destPoint = vec2(0.0);\n" +
                "    float eyeAngleScale = reshapeIntensity[INDEX_EYE_CORNER] * 0.056;\n" +
                "    float radius = faceLength * 0.15;\n" +
                "\n" +
                "    currentPoint = cartesianPoints[55];\n" +
                "    destPoint = currentPoint + (cartesianPoints[67] - currentPoint) * -eyeAngleScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[52];\n" +
                "    destPoint = currentPoint + (cartesianPoints[64] - currentPoint) * eyeAngleScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[58];\n" +
                "    destPoint = currentPoint + (cartesianPoints[68] - currentPoint) * -eyeAngleScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[61];\n" +
                "    destPoint = currentPoint + (cartesianPoints[71] - currentPoint) * eyeAngleScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    return coordinate;\n" +
                "}\n" +
                "// 处理下巴\n" +
                "vec2 chinChange(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "    vec2 coordinate = currentCoordinate;\n" +
                "    vec2 currentPoint = vec2(0.0);\n" +
                "    vec2 destPoint = vec2(0.0);\n" +
                "    float chinScale = reshapeIntensity[INDEX_CHIN] * 0.1;\n" +
                "    float radius = faceLength * 1.0;\n" +
                "    currentPoint = cartesianPoints[16];\n" +
                "    destPoint = currentPoint + (cartesianPoints[93] - currentPoint) * chinScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    return coordinate;\n" +
                "}\n" +
                "\n" +
                "//嘴测试\n" +
                "vec2 mouthChange(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "\n" +
                "    vec2 coordinate = currentCoordinate;\n" +
                "    vec2 currentPoint = vec2(0.0);\n" +
                "    vec2 destPoint = vec2(0.0);\n" +
                "    float mouthChangeScale = reshapeIntensity[INDEX_MOUTH] * 0.22;\n" +
                "    float radius = faceLength * 0.14;\n" +
                "    //float radius1 = faceLength * 0.2;\n" +
                "    vec2 mouthCenter = cartesianPoints[102];\n" +
                "    currentPoint = cartesianPoints[84];\n" +
                "    destPoint = currentPoint + (mouthCenter - currentPoint) * mouthChangeScale*0.43;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[90];\n" +
                "    destPoint = currentPoint + (mouthCenter - currentPoint) * mouthChangeScale*0.43;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[87];\n" +
                "    destPoint = currentPoint + (mouthCenter - currentPoint) * mouthChangeScale*0.5;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[85];\n" +
                "    destPoint = currentPoint + (mouthCenter - currentPoint) * mouthChangeScale*0.4;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[89];\n" +
                "    destPoint = currentPoint + (mouthCenter - currentPoint) * mouthChangeScale*0.4;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[86];\n" +
                "    destPoint = currentPoint + (mouthCenter - currentPoint) * mouthChangeScale*0.55;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[88];\n" +
                "    destPoint = currentPoint + (mouthCenter - currentPoint) * mouthChangeScale*0.55;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[93];\n" +
                "    destPoint = currentPoint + (cartesianPoints[98] - currentPoint) * mouthChangeScale*0.5;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[92];\n" +
                "    destPoint = currentPoint + (cartesianPoints[98] - currentPoint) * mouthChangeScale*0.5;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[94];\n" +
                "    destPoint = currentPoint + (cartesianPoints[98] - currentPoint) * mouthChangeScale*0.5;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    return coordinate;\n" +
                "}\n" +
                "//额头2.0\n" +
                "vec2 foreheadChange(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "    float b=cartesianPoints[43].y+cartesianPoints[43].y-cartesianPoints[93].y;\n" +
                "    float a=cartesianPoints[43].y-cartesianPoints[87].y+cartesianPoints[43].y;\n" +
                "    vec2 upO=vec2(cartesianPoints[46].x,b);\n" +
                "    vec2 target=vec2(cartesianPoints[43].x,a);\n" +
                "    vec2 coordinate = currentCoordinate;\n" +
                "    vec2 currentPoint = vec2(0.0);\n" +
                "    vec2 destPoint = vec2(0.0);\n" +
                "    float foreheadScale = reshapeIntensity[INDEX_FOREHEAD] * 0.18;\n" +
                "    float radius = faceLength * 1.25;\n" +
                "    currentPoint = upO;\n" +
                "    destPoint = currentPoint + (target - currentPoint) * foreheadScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    return coordinate;\n" +
                "}\n" +
                "//长鼻2.0\n" +
                "vec2 proboscisChange(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "    vec2 coordinate = currentCoordinate;\n" +
                "    vec2 currentPoint = vec2(0.0);\n" +
                "    vec2 destPoint = vec2(0.0);\n" +
                "    float proboscisScale = reshapeIntensity[INDEX_PROBOSCIS] * 0.11;\n" +
                "    float radius = faceLength * 0.5;\n" +
                "\n" +
                "    vec2 NoseCenter = cartesianPoints[43];\n" +
                "    currentPoint = cartesianPoints[46];\n" +
                "    destPoint = currentPoint + (NoseCenter - currentPoint) * proboscisScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    return coordinate;\n" +
                "}\n" +
                "//瘦鼻3.0\n" +
                "vec2 noseChange(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "    vec2 coordinate = currentCoordinate;\n" +
                "    vec2 currentPoint = vec2(0.0);\n" +
                "    vec2 destPoint = vec2(0.0);\n" +
                "    float noseChangeScale = reshapeIntensity[INDEX_NOSE_THIN] * 0.078;\n" +
                "    float radius = faceLength * 0.2;\n" +
                "    vec2 noseCenter = cartesianPoints[46];\n" +
                "    //vec2 noseCenter1=cartesianPoints[45];\n" +
                "    currentPoint = cartesianPoints[82];\n" +
                "    destPoint = currentPoint + (noseCenter - currentPoint) * noseChangeScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[83];\n" +
                "    destPoint = currentPoint + (noseCenter - currentPoint) * noseChangeScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[80];\n" +
                "    destPoint = currentPoint + (noseCenter - currentPoint) * noseChangeScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    currentPoint = cartesianPoints[81];\n" +
                "    destPoint = currentPoint + (noseCenter - currentPoint) * noseChangeScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    float proboscisScale = reshapeIntensity[INDEX_NOSE_THIN] * 0.05;\n" +
                "    radius = faceLength * 0.5;\n" +
                "    vec2 NoseCenter = cartesianPoints[43];\n" +
                "    currentPoint = cartesianPoints[46];\n" +
                "    destPoint = currentPoint + (NoseCenter - currentPoint) * proboscisScale;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "    return coordinate;\n" +
                "}\n" +
                "//\n" +
                "vec2 faceNarrow(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "    vec2 coordinate = currentCoordinate;\n" +
                "    vec2 currentPoint = vec2(0.0);\n" +
                "    vec2 destPoint = vec2(0.0);\n" +
                "    float faceNarrowScale = reshapeIntensity[INDEX_FACE_NARROW] * 0.15;\n" +
                "    float radius = faceLength;\n" +
                "    float radius1 = faceLength * 0.35;\n" +
                "    float radius2=faceLength*0.33;\n" +
                "    vec2 noseCenter = cartesianPoints[46];\n" +
                "\n" +
                "    float eyeDistance = distance(cartesianPoints[74], cartesianPoints[77]);\n" +
                "    coordinate = enlargeEye(coordinate, cartesianPoints[74] + (cartesianPoints[77] - cartesianPoints[74]) * 0.05, radius2, faceNarrowScale*0.5);\n" +
                "    coordinate = enlargeEye(coordinate, cartesianPoints[77] + (cartesianPoints[74] - cartesianPoints[77]) * 0.05, radius2, faceNarrowScale*0.5);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[82];\n" +
                "    destPoint = currentPoint + (noseCenter - currentPoint) * faceNarrowScale*0.2;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius1);\n" +
                "    currentPoint = cartesianPoints[83];\n" +
                "    destPoint = currentPoint + (noseCenter - currentPoint) * faceNarrowScale*0.2;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius1);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[84];\n" +
                "    destPoint = currentPoint + (cartesianPoints[98] - currentPoint) * faceNarrowScale*0.2134;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius1);\n" +
                "    currentPoint = cartesianPoints[100];\n" +
                "    destPoint = currentPoint + (cartesianPoints[98] - currentPoint) * faceNarrowScale*0.2134;\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius1);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[3];\n" +
                "    destPoint = currentPoint + (cartesianPoints[44] - currentPoint) * (faceNarrowScale*0.1613);\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[29];\n" +
                "    destPoint = currentPoint + (cartesianPoints[44] - currentPoint) * (faceNarrowScale*0.1613);\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    radius = faceLength * 0.6;\n" +
                "    currentPoint = cartesianPoints[8];\n" +
                "    destPoint = currentPoint + (cartesianPoints[45] - currentPoint) * (faceNarrowScale*0.4152);\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[24];\n" +
                "    destPoint = currentPoint + (cartesianPoints[45] - currentPoint) * (faceNarrowScale*0.4152 );\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[20];\n" +
                "    destPoint = currentPoint + (cartesianPoints[102] - currentPoint) * (faceNarrowScale*0.5563 );\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[12];\n" +
                "    destPoint = currentPoint + (cartesianPoints[102] - currentPoint) * (faceNarrowScale*0.5563 );\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    currentPoint = cartesianPoints[16];\n" +
                "    destPoint = currentPoint + (cartesianPoints[49] - currentPoint) * (faceNarrowScale*0.25 );\n" +
                "    coordinate = pixWrap(coordinate, currentPoint, destPoint, radius);\n" +
                "\n" +
                "    return coordinate;\n" +
                "}\n" +
                "vec2 eyeEnlarge(vec2 currentCoordinate, float faceLength)\n" +
                "{\n" +
                "    float eyeEnlarge = reshapeIntensity[INDEX_EYE_ENLARGE] * 0.22; //from 0.12 放大倍数\n" +
                "    float radius = faceLength * 0.33; // 眼睛放大半径\n" +
                "    currentCoordinate = enlargeEye(currentCoordinate, cartesianPoints[74] + (cartesianPoints[77] - cartesianPoints[74]) * 0.05, radius, eyeEnlarge);\n" +
                "    currentCoordinate = enlargeEye(currentCoordinate, cartesianPoints[77] + (cartesianPoints[74] - cartesianPoints[77]) * 0.05, radius, eyeEnlarge);\n" +
                "    return currentCoordinate;\n" +
                "}\n" +
                "//\n" +
                "void main()\n" +
                "{\n" +
                "    vec2 coordinate = textureCoordinate.xy;\n" +
                "    float aspectRatio=float(textureWidth)/float(textureHeight);\n" +
                "    // 禁用美型处理或者鼻子不在图像中，则直接绘制\n" +
                "    if (enableReshape == 0 || (cartesianPoints[46].x / float(textureWidth) <= 0.03)\n" +
                "    || (cartesianPoints[46].y / float(textureHeight)) <= 0.03) {\n" +
                "\n" +
                "        gl_FragColor = texture2D(inputImageTexture, coordinate);\n" +
                "        return;\n" +
                "    }\n" +
                "\n" +
                "\n" +
                "    coordinate = textureCoordinate * vec2(float(textureWidth), float(textureHeight));\n" +
                "\n" +
                "    float eyeDistance = distance(cartesianPoints[74], cartesianPoints[77]); // 两个瞳孔的距离\n" +
                "\n" +
                "\n" +
                "    // 嘴型\n" +
                "    coordinate=mouthChange(coordinate,eyeDistance);\n" +
                "\n" +
                "    //鼻子\n" +
                "\n" +
                "    coordinate=noseChange(coordinate,eyeDistance);\n" +
                "    //长鼻\n" +
                "    coordinate=proboscisChange(coordinate,eyeDistance);\n" +
                "    //额头\n" +
                "    coordinate=foreheadChange(coordinate,eyeDistance);\n" +
                "    //eyeLen\n" +
                "    coordinate=eyeLen(coordinate,eyeDistance);\n" +
                "    //眉毛\n" +
                "    coordinate=eyebrow(coordinate,eyeDistance);\n" +
                "\n" +
                "    // 削脸\n" +
                "    coordinate = faceShave(coordinate, eyeDistance);\n" +
                "\n" +
                "    // 小脸 TODO 眼睛到下巴图像线性缩小\n" +
                "    coordinate = faceNarrow(coordinate, eyeDistance);\n" +
                "\n" +
                "    // 下巴\n" +
                "    coordinate = chinChange(coordinate, eyeDistance);\n" +
                "    //眼角度\n" +
                "    coordinate = eyeAngle(coordinate, eyeDistance);\n" +
                "\n" +
                "    // 大眼\n" +
                "    float eyeEnlarge = reshapeIntensity[INDEX_EYE_ENLARGE] * 0.18; // 放大倍数\n" +
                "    if (eyeEnlarge > 0.0) {\n" +
                "        float radius = eyeDistance * 0.33; // 眼睛放大半径\n" +
                "        coordinate = enlargeEye(coordinate, cartesianPoints[74] + (cartesianPoints[77] - cartesianPoints[74]) * 0.05, radius, eyeEnlarge);\n" +
                "        coordinate = enlargeEye(coordinate, cartesianPoints[77] + (cartesianPoints[74] - cartesianPoints[77]) * 0.05, radius, eyeEnlarge);\n" +
                "    }\n" +
                "\n" +
                "    coordinate = eyeStrech(coordinate, eyeDistance);\n" +
                "\n" +
                "    coordinate = coordinate / vec2(float(textureWidth), float(textureHeight));\n" +
                "    // 输出图像\n" +
                "    gl_FragColor = texture2D(inputImageTexture, coordinate);\n" +
                "\n" +
                "\n" +
                "\n" +
                "   /* //optimation\n" +
                "    vec2 coordinate = textureCoordinate.xy;\n" +
                "    *//*if (enableReshape == 0 || (cartesianPoints[46].x / float(textureWidth) <= 0.03)\n" +
                "    || (cartesianPoints[46].y / float(textureHeight)) <= 0.03) {\n" +
                "\n" +
                "        gl_FragColor = texture2D(inputImageTexture, coordinate);\n" +
                "        return;\n" +
                "    }\n" +
                "    coordinate = textureCoordinate * vec2(float(textureWidth), float(textureHeight));\n" +
                "    float eyeDistance = distance(cartesianPoints[74], cartesianPoints[77]);\n" +
                "    if(shapeType[1]==1)\n" +
                "    {\n" +
                "        coordinate=eyeEnlarge(coordinate,eyeDistance);\n" +
                "    }\n" +
                "    if(shapeType[2]==1)\n" +
                "    {\n" +
                "        coordinate=eyebrow(coordinate,eyeDistance);\n" +
                "    }\n" +
                "    coordinate = coordinate / vec2(float(textureWidth), float(textureHeight));*//*\n" +
                "    gl_FragColor = texture2D(inputImageTexture, coordinate);*/\n" +
                "}\n")    ;

        // Feeds the encrypted text straight into decryptShader with no storage step between. A
        // GeneralSecurityException inside encryptShader therefore hands decryptShader an empty
        // string, and one inside decryptShader prints a blank line instead of throwing.
        System.out.println( ShaderDeUtil.decryptShader(encrypted));
    }

    /**
     * Returns the decrypt result of the looked-up object when a.a().c(key) gives one, and
     * otherwise the result of a(shader) on the object built from key, derived IV and 128. Only a
     * GeneralSecurityException is caught and mapped to an empty string; unchecked exceptions
     * escape to the caller.
     */
    public static String decryptShader(String shader) {
        // The try covers the lookup, the IV derivation and the final call, so a
        // GeneralSecurityException thrown by any of them lands in the one handler below.
        try {
            // Must stay equal to the literal in encryptShader. It selects the object in the lookup
            // and is also the input to the IV derivation, so a difference changes both paths at
            // once.
            String key = "SHADER_KEY_PLACEHOLDER";
            // This lookup decides the path: when it yields a non-null object, that object is used
            // on its own and neither the IV nor the built object below is created.
            c cipher3DES = a.a().c(key);
            if (cipher3DES != null) {
                // Returns from inside the branch, so a non-null lookup never falls through to the
                // IV path; the catch still applies to anything this call throws.
                return cipher3DES.decrypt(shader);
            }
            // no cached cipher: build one with an IV taken from the key's MD5 digest
            String encodedDigest = b.b(com.tormeria.beautylibrary.c.a.a("MD5", key.getBytes()));
            // Takes characters 8 through 23 of the encoded digest, 16 characters in all. If
            // encodedDigest is shorter than 24 characters, substring throws
            // StringIndexOutOfBoundsException, which the GeneralSecurityException handler does not
            // catch.
            String iv = encodedDigest.substring(8, 24);
            // Builds the object with a.a().a(key, iv, 128) on each pass through this path and
            // calls a on it. encryptShader builds it from identical arguments but calls b, which
            // is the only step where the two methods differ.
            return a.a().a(key, iv, 128).a(shader);
        } catch (GeneralSecurityException e) {
            // Prints the stack trace to standard error and lets execution fall through to the
            // empty-string return. The exception is not rethrown, so callers see only the empty
            // result.
            e.printStackTrace();
        }
        // Reached only after a caught GeneralSecurityException, because every path inside the try
        // returns. An empty string is therefore the failure value, and it cannot be told apart
        // from a successful result that happens to be empty.
        return "";
    }

    /**
     * Follows decryptShader step for step, with the same key literal, lookup and IV derivation. It
     * returns the result of b(shader) on the built object when the lookup gives null, or an empty
     * string after a GeneralSecurityException.
     */
    public static String encryptShader(String shader) {
        try {
            // Kept identical to the literal in decryptShader so both methods look up the same
            // object and derive the same IV.
            String key = "SHADER_KEY_PLACEHOLDER";
            c cipher3DES = a.a().c(key);
            // A non-null lookup result returns from inside this branch and skips the IV derivation
            // below.
            if (cipher3DES != null) {
                return cipher3DES.decrypt(shader);
            }
            // no cached cipher: build one with an IV taken from the key's MD5 digest
            String encodedDigest = b.b(com.tormeria.beautylibrary.c.a.a("MD5", key.getBytes()));
            // Takes the same characters 8 through 23 as decryptShader, so both methods pass an
            // identical IV together with the key and 128.
            String iv = encodedDigest.substring(8, 24);
            // Calls b where decryptShader calls a on an object built from identical arguments;
            // this choice of method is what separates the two directions.
            return a.a().a(key, iv, 128).b(shader);
        } catch (GeneralSecurityException e) {
            // Same handling as in decryptShader: the trace goes to standard error and execution
            // continues to the empty-string return.
            e.printStackTrace();
        }
        // Only reached after a caught GeneralSecurityException. In main this empty string is then
        // passed on to decryptShader as its input.
        return "";
    }
}
