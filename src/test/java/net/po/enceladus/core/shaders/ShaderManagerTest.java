/*
 * For three shader factories, checks that each program a factory supplies sets the ShaderProgram
 * flag for every GLSL name its source uses. For each factory it registers one extra program and
 * initializes ShaderManager with that factory. It then gathers the factory's programs plus the
 * program in each public field of ShaderManager. Each program's vertex and fragment source is
 * scanned for the names in FLAGS, and a name that is found requires the mapped boolean field to be
 * true.
 */
package net.po.enceladus.core.shaders;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.po.enceladus.core.shaders.factory.AlternateShaderFactory;
import net.po.enceladus.core.shaders.factory.BasicShaderFactory;
import net.po.enceladus.core.shaders.factory.ExtendedShaderFactory;
import net.po.enceladus.core.shaders.presets.DepthOfFieldShader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderManagerTest {

    /** GLSL name, and the flag that makes compileAll look it up. */
    private static final String[][] FLAGS = {
        {"vNormal", "usesNormals"}, {"vTangent", "usesTangents"}, {"vBinormal", "usesBinormals"},
        {"vLight", "usesLight"}, {"vLightPos", "useLightPosition"}, {"vEyeDir", "usesEyeDir"},
        {"vEyePos", "usesEyePosition"}, {"vAbsPos", "hasAbsPos"}, {"vAddCoords", "usesAddCoords"},
        {"vColor", "hasColor"}, {"sTextureDp", "hasTextureDp"}, {"sTextureAdd", "hasTextureAdd"},
        {"sTextureShadow", "usesShadowMap"}, {"vShadowInfo", "usesShadowMap"}, {"sTextureBump", "usesBumpMap"},
        {"sTextureMult", "hasTextureMult"}, {"sEnvironment", "hasEnvironment"}, {"fTimer1", "hasTimer1"},
        {"mITVTransform", "usesNormalMatrix"}, {"mModelView", "hasModelView"},
        {"mSimpleTransform", "usesSimpleTransform"}};

    @Test
    public void everyFactoryFillsEveryProgramWithTheFlagsItsGlslReads() throws Exception {
        // The same instance is registered with every factory in turn, so its flags are checked
        // under each one.
        ShaderProgram bloom = new DepthOfFieldShader();
        for (ShaderFactory factory : new ShaderFactory[] {
                new BasicShaderFactory(), new ExtendedShaderFactory(), new AlternateShaderFactory()}) {
            factory.registerProgram("bloom", bloom);
            // The contains check below confirms that a program registered before init is still
            // among the factory's programs afterwards.
            ShaderManager.init(factory);

            List<ShaderProgram> programs = new ArrayList<ShaderProgram>(factory.getPrograms());
            assertTrue(programs.contains(bloom));
            // getFields returns only public fields, inherited ones included. Each is read with a
            // null receiver and cast, so every such field must be static and hold a ShaderProgram,
            // or the cast throws.
            for (Field field : ShaderManager.class.getFields()) {
                ShaderProgram program = (ShaderProgram) field.get(null);
                // aliasProgram is set by compileAll; BasicShaderFactory leaves its four specular slots null
                if (program == null && (field.getName().equals("aliasProgram") || factory instanceof BasicShaderFactory)) {
                    continue;
                }
                // The field name is the failure message, so a failure names the empty slot.
                assertNotNull(field.getName(), program);
                programs.add(program);
            }
            for (ShaderProgram program : programs) {
                String glsl = program.getVertexSource() + program.getFragmentSource();
                for (String[] flag : FLAGS) {
                    // The \b word boundaries keep a name from matching inside a longer one. For
                    // example, vLight does not match in source that only uses vLightPos.
                    if (Pattern.compile("\\b" + flag[0] + "\\b").matcher(glsl).find()) {
                        // The flag is looked up by name, so a misspelt entry in FLAGS throws
                        // NoSuchFieldException instead of failing the assertion. Both
                        // sTextureShadow and vShadowInfo require usesShadowMap.
                        assertTrue(program.getClass().getName() + " reads " + flag[0],
                                ShaderProgram.class.getField(flag[1]).getBoolean(program));
                    }
                }
            }
        }
    }
}
