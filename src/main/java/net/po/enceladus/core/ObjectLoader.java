/*
 * Loads binary mesh files into SceneObject trees, resolves their materials and textures, and keeps
 * static caches for textures, materials, sounds, vertex buffers and FontData objects. loadObject
 * reads each model's label, material block and vertex records from the stream, picks a shader
 * program from label tags, a sidecar .txt file and companion textures found by suffix, then
 * registers vertex data as named entries in vboCache. Every file read goes through openAsset,
 * which tries the app assets and then the expansion zip set by initExpansion. Texture loads fall
 * back from .jpg/.png to ETC1 .pkm mip chains and then to .pkz, sharing streamPool. GL work
 * happens later: recreateBuffers uploads every cached attribute and processGlQueue drains queued
 * load callbacks and uploads textures. The rest saves and loads gzipped serialized objects in
 * private or external storage.
 */
package net.po.enceladus.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.ETC1;
import android.opengl.ETC1Util;
import android.opengl.GLES20;
import android.os.Environment;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.microedition.khronos.opengles.GL10;

import lombok.SneakyThrows;

import net.po.enceladus.core.audio.SoundManager;
import net.po.enceladus.core.shaders.ShaderManager;
import net.po.enceladus.core.shaders.ShaderProgram;
import net.po.enceladus.core.sound.PooledSound;
import net.po.enceladus.render.Model;
import net.po.enceladus.render.TextureSprite;
import net.po.enceladus.scene.AttributeData;
import net.po.enceladus.scene.MeshPart;
import net.po.enceladus.scene.SceneObject;
import net.po.enceladus.command.CommandRegistry;
import net.po.enceladus.command.FontData;
import net.po.enceladus.command.SpriteState;
import net.po.enceladus.command.TriangleMesh;
import net.po.enceladus.util.TextureUploader;
import net.po.enceladus.util.TrigMath;

public final class ObjectLoader {
	/**
	 * GL texture ids returned by TextureUploader in processGlQueue; the previous array is handed
	 * back to it as the old set on the next call.
	 */
	private static int[] textureIds;

	/**
	 * FontData last picked by getObject with makeCurrent set; stays null until such a call.
	 */
	private static FontData currentObject;
	/**
	 * Zip that openAsset falls back to when an asset is missing; while it is null only the app
	 * assets are searched.
	 */
	private static ZipResourceFile expansionFile;
	private static String expansionName;
	/**
	 * Shared stream slots for texture loading: openMipStreams puts mip level i in slot i,
	 * single-file loads use slot 0, and closeStreams closes and nulls every slot after each load.
	 */
	private static final InputStream[] streamPool = new InputStream[20];
	/**
	 * Set by refreshStorageState from the external-storage state; saveObject and loadOrCreate use
	 * external storage only when this and externalWritable are both true.
	 */
	private static boolean externalReadable;
	private static boolean externalWritable;

	/**
	 * GL buffer names made by the last recreateBuffers; the next call deletes all of them before
	 * generating new ones.
	 */
	private static int[] vboIds;
	/**
	 * Attribute data by unique buffer name: createVbo adds entries, removeVbo and releaseBuffers
	 * drop them, and recreateBuffers uploads every entry still present.
	 */
	private static final HashMap<String, AttributeData> vboCache = new HashMap<String, AttributeData>();
	/**
	 * FontData by integer id, filled lazily by getObject and never emptied here.
	 */
	private static HashMap<Integer, FontData> objectCache = new HashMap<Integer, FontData>();
	/**
	 * Sounds by asset name, so repeated loadSound calls share one instance until releaseSound
	 * removes it.
	 */
	private static HashMap<String, PooledSound> soundCache = new HashMap<String, PooledSound>();
	/**
	 * Materials by lowercased material key; faces with the same key share one SpriteState, and
	 * each later face reassigns its fields. clearMaterials empties it.
	 */
	private static HashMap<String, SpriteState> materialCache = new HashMap<String, SpriteState>();
    /**
     * Textures by the file name that actually loaded, which after fallback may be the .pkm or .pkz
     * name rather than the requested one; writes lock on this map.
     */
    private static final HashMap<String, TextureSprite> textureCache = new HashMap<String, TextureSprite>();
	/**
	 * Pending load notifications, added by queueGlLoad and drained by processGlQueue; guarded by
	 * locking on the set itself.
	 */
	static HashSet<ResourceRef> glQueue = new HashSet<ResourceRef>();
	private static HashSet<String> loadedNames = new HashSet<String>();
    private static HashSet<String> failedNames = new HashSet<String>();
	
	/**
	 * Builds the path as external storage root + "/Android/obb/" + package name + "/" + name; any
	 * failure to open the zip is thrown to the caller and expansionFile keeps its previous value.
	 */
	public static void initExpansion(String name) throws IOException {
		expansionName = name;
        String packagePath = GameSettings.activity.getPackageName()+"/";
		File externalDirectory = Environment.getExternalStorageDirectory();
		expansionFile=new ZipResourceFile(externalDirectory.toString()+"/Android/obb/"+packagePath+expansionName);
	}

	/**
	 * Passes null as both search and replacement, so texture names are used as read from the
	 * stream.
	 */
	public static SceneObject loadObject(SceneObject scene, String fileName,String idName,HashMap registries,HashMap textureNameMapping,HashMap shaderOverrides, float scale, ShaderProgram[] shaders)throws IOException {
        return loadObject(scene, fileName, null, null, registries, textureNameMapping, shaderOverrides, scale, shaders);
	}

    /**
     * Reads the whole mesh stream in one pass and fills scene (or a new one) in place; the stream
     * layout must match the read order below exactly, since nothing is seekable. Textures are
     * loaded into the cache now, while VBOs only get cache entries and receive GL ids later in
     * recreateBuffers.
     */
    public static SceneObject loadObject(SceneObject scene, String origName, String textureSearch, String textureReplacement, HashMap registries, HashMap textureNameMapping, HashMap shaderOverrides, float scale, ShaderProgram[] shaders)throws IOException {
        // The mesh file's directory is the base for the sidecar .txt and every texture lookup
        // below; backslashes are turned into '/' so asset and zip paths match.
        File parentFile= new File(origName).getParentFile();
        File possibleCache=new File(origName.replace(".jet", ".pdc"));
        String parentPath;
        if(parentFile==null) {
            parentPath = "";
        } else {
            parentPath=parentFile.getPath().replace('\\', '/');
        }
        long startTime,endTime;

        startTime=System.nanoTime();
        System.out.println("iniciando carga de objeto (po3)");
        ObjectInputStream po3bis=null;
        // Sets the global default program as a side effect: the high program needs glVersion above
        // 3 and shaderVersion above 2, otherwise the simple light program is used.
        if(GameSettings.glVersion > 3  && GameSettings.shaderVersion > 2) {
            ShaderManager.defaultProgram=ShaderManager.defaultProgramHigh;
        }else{
            ShaderManager.defaultProgram=ShaderManager.simpleLightProgram;	
        }
            
        Model[] faces;
        MeshPart[] parts;
        // Opened before the try, so a missing file throws without reaching the finally block.
        InputStream streamBis = openAsset(origName);
        try {
        // .jet and .zet files are gzip-compressed; any other extension is read raw.
        if(origName.endsWith(".jet") || origName.endsWith(".zet")) streamBis = new GZIPInputStream(streamBis);
        // The ObjectInputStream constructor reads and checks the Java serialization stream header,
        // so even raw files must start with it; the fields after it are primitive reads.
        po3bis = new ObjectInputStream(streamBis);
        
        // Scratch vectors reused for every vertex when a bitangent is computed, so the loop
        // allocates nothing per vertex.
        float[] bitangent = new float[]{0,0,0};  
        float[] normal = new float[]{0,0,0};  
        float[] tangent = new float[]{0,0,0};  
        
        // The six header bytes are read and only the count is printed; their contents are never
        // checked.
        byte header[] = new byte[6]; // cabecera de 6 bytes
        int readHeader = po3bis.read(header);
        System.out.println(readHeader);
        if(scene==null)scene=new SceneObject(0, 0, 0);
        // Model count as a signed short; faces[k] and parts[k] always describe the same model. The
        // arrays are attached to the scene before being filled.
        short modelCount = po3bis.readShort();
        faces = new Model[modelCount];
        parts = new MeshPart[modelCount];
        scene.setFaces(faces);
        scene.setParts(parts);
        Log.w("OM","LOADING");
        for(int k = 0; k < modelCount; k++) {
            boolean dirty = false;
            faces[k] = new Model();
            parts[k] = new MeshPart(0, 0, 0);
            Model curFace = faces[k];
            MeshPart curPart = parts[k];
            // Every part starts marked dirty.
            curPart.setDirty(true);
            TriangleMesh mesh = null;
            // Label format: short length, then that many 2-byte chars (see readString).
            String label = readString(po3bis);
            if(registries!= null) {
                // Each registry is tried in turn and any later match overwrites handle, mesh and
                // the flags, so the last matching registry wins. Example: label "lamp7_on" with
                // match "lamp" splits on '_' and '.' into ["lamp7","on"], leaving match "7" and
                // postfix "on".
                for(CommandRegistry reg: (Collection<CommandRegistry>)registries.values()) {
                    String match=reg.findPrefix(label);
                    if(match != null) {
                        curFace.handle = reg.indexOfPrefix(label);
                        String[] lParts = label.split("[_.]");
                        match = lParts[0].substring(match.length());
                        String postfix="";
                        if(lParts.length > 1) postfix = lParts[1];
                        mesh  = new TriangleMesh(match, postfix, reg);
                        mesh.setMaterialSurface(curPart, curFace);
                        reg.addHandler(postfix,mesh);
                        dirty = reg.dirty;
                        curFace.visible=reg.isEnabled();
                        curFace.lit=reg.isBusy();
                        curFace.culled=reg.isLocked();
                        // These set scene-wide flags and never clear them, so one lit or culled
                        // face marks the whole scene.
                        if(curFace.lit) scene.hasLitParts=true;
                        if(curFace.culled) scene.cullFaces=true;
                    }
                }
            }
            curFace.name = label;
            // description is the text after the last '_'; if it contains ':', the part after the
            // first ':' becomes frame. Example: "wheel_spin:12" gives description "spin:12" and
            // frame 12. A label of only underscores splits to an empty array, hence the length
            // check; a non-numeric frame is ignored.
            String[] labelParts = label.split("_");
            if(labelParts.length != 0) {
                curFace.description = labelParts[labelParts.length - 1];
                if(curFace.description.contains(":")) {
                    labelParts = curFace.description.split(":");
                    if(labelParts.length > 1) {
                        try{
                            curFace.frame = Integer.parseInt(labelParts[1]);
                        }catch(Exception x){}
                    }
                }
            }

            String keyTexture;
            boolean shmap = false;
            // A material block follows only when this byte is 1; any other value goes straight to
            // the geometry counts.
            byte materialCount = po3bis.readByte(); 
            if( materialCount == 1) {
                keyTexture = readString(po3bis).toLowerCase();
                // shmap_ labels get their main texture marked inactive after it loads.
                shmap = label.startsWith("shmap_");
                String[] vParts = null;
                // Example: label "shm$metal_body" gives vParts ["shm","metal"]. Here the key also
                // gets the label, the scene label and the current nanoTime, so the material cache
                // never matches it and the face gets its own SpriteState.
                if( label.startsWith("shm$")) {
                    String parts2[] = label.split("[_]");
                    vParts = parts2[0].split("[$]");
                    // material unico para esta instancia
                    String stamp = String.valueOf(System.nanoTime());
                    keyTexture =keyTexture+ label+ (scene.getLabel() == null?"":"_"+scene.getLabel()) + stamp;

                }else if (keyTexture.startsWith("shm$")) {
                    String parts2[] = keyTexture.split("[_]");
                    vParts = parts2[0].split("[$]");
                }
                SpriteState curMat=null;
                // A cached material is reused as is, so the steps below overwrite its fields for
                // every face that shares the key.
                if(materialCache.containsKey(keyTexture)) {
                    curMat = materialCache.get(keyTexture);
                } else {
                    curMat=new SpriteState(keyTexture);
                    materialCache.put(keyTexture,curMat);
                }
                curFace.state=curMat;
                curPart.setOwner(curMat);
                curMat.setName(keyTexture);

                //lectura de textura principal
                byte textureCount = po3bis.readByte();
                if(label.toLowerCase().contains("nocull")) curPart.doubleSided = true;
                Properties props=new Properties();
                if(textureCount == 1) {
                    String textureName = readString(po3bis);
                    // With a search string only an exact match is replaced; with no search, a
                    // non-null replacement replaces every texture name.
                    if(textureSearch != null) {
                        if(textureName.equals(textureSearch))
                            textureName = textureReplacement;
                    } else if(textureReplacement != null) {
                        textureName = textureReplacement;
                    }
                    props.clear();
                    // An override skips all name-based selection: its Integer picks an index into
                    // shaders, and a value other than 7 or 8 leaves the program unchanged.
                    if(shaderOverrides!=null && shaderOverrides.containsKey(keyTexture.toLowerCase()))
                    {
                        switch((Integer)shaderOverrides.get(keyTexture.toLowerCase()))
                        {
                        case 7:
                            curMat.setModel(shaders[7]);
                            break;
                        case 8:
                            curMat.setModel(shaders[8]);
                            break;

                        }
                    } else {
                        boolean isReflection = false;
                        if(label.toLowerCase().startsWith("sphere"))
                            isReflection = true;
                        String extension;
                        // Text after the last '.'; with no dot lastIndexOf gives -1, so the whole
                        // name is used.
                        extension = textureName.substring(textureName.lastIndexOf('.') + 1);
                        String path = null;
                        // texMap only chooses the base name for the sidecar and companion lookups;
                        // the main texture below still loads from textureName.
                        String texMap = textureName;
                        if(textureNameMapping != null) {
                            if(textureNameMapping.containsKey(textureName)) {
                                texMap = (String) textureNameMapping.get(textureName);
                            }
                        }
                        boolean isSim = false;	
                        // A '$' tag in the label or material name takes priority over every label
                        // rule in the else-if chain below.
                        if(vParts!=null&&vParts.length>1){
                            if("metal".equals(vParts[1])){
                                if(GameSettings.glVersion > 3  && GameSettings.shaderVersion > 2) curMat.setModel(ShaderManager.metalHigh);
                                else if(GameSettings.glVersion > 2) curMat.setModel(ShaderManager.metalMedium);
                                else curMat.setModel(ShaderManager.metalLow);
                            }
                            // tbase takes the companion base name from the third segment and stops
                            // that segment being read as a shader parameter.
                            if("tbase".equals(vParts[1])&&vParts.length>2){path=vParts[2];isSim = true;}
                            if("spec".equals(vParts[1]))curMat.setModel(ShaderManager.specularProgram);
                            if("glass".equals(vParts[1]))if(GameSettings.glVersion > 2) curMat.setModel(ShaderManager.highGlassProgram);else curMat.setModel(ShaderManager.glassProgram);
                            if("light".equals(vParts[1]))curMat.setModel(ShaderManager.lightProgram);
                            // parametros del shader a partir del nombre
                            if(vParts.length>2&&curMat.model!=null&&!isSim){
                                curMat.frameDurations = new float[curMat.model.floatUniformValues.length];
                                for(int j=2;j<vParts.length;j++){
                                    if(curMat.frameDurations.length > j - 2) {
                                        float duration = Float.parseFloat(vParts[j]);
                                        curMat.frameDurations[j - 2] = duration;
                                    }
                                }
                            }
                        } else if(texMap.startsWith("grass")) {
                            texMap = "grass."+extension;
                        } else if(label.endsWith("metalMask")) {
                            if(GameSettings.glVersion > 3  && GameSettings.shaderVersion > 2) curMat.setModel(ShaderManager.metalHigh);
                            else if(GameSettings.glVersion > 2) curMat.setModel(ShaderManager.metalMedium);
                            else curMat.setModel(ShaderManager.metalLow);
                        } else if(label.startsWith("water")) {
                            // Water gets the water program only above GL version 1; otherwise the
                            // model is cleared to null.
                            texMap = "water."+extension;
                            if(GameSettings.glVersion>1)
                                curMat.setModel(ShaderManager.waterProgram);
                            else 
                                curMat.setModel((ShaderProgram)null);
                        }else if(label.startsWith("glass")) {
                            if(GameSettings.glVersion > 1)
                                curMat.setModel(ShaderManager.glassProgram);
                            else curMat.setModel(ShaderManager.glassProgram);
                        }else if(label.endsWith("metal")) {
                            if(GameSettings.glVersion > 3  && GameSettings.shaderVersion > 2) curMat.setModel(ShaderManager.metalHigh);
                            else if(GameSettings.glVersion > 2) curMat.setModel(ShaderManager.metalMedium);
                            else curMat.setModel(ShaderManager.metalLow);
                        }
                        // These collapses run after the chain whatever branch was taken; offroad
                        // maps to "dirt". Example: "road_wet.jpg" becomes "road.jpg" and then path
                        // "road".
                        if(texMap.startsWith("ground")) {
                            texMap = "ground."+extension;
                        }
                        if(texMap.startsWith("road")) {
                            texMap = "road."+extension;	
                        }
                        if(texMap.startsWith("field")) {
                            texMap = "field."+extension;
                        }
                        if(texMap.startsWith("offroad")) {
                            texMap = "dirt."+extension;
                        }
                        if(texMap.startsWith("gravel")) {
                            texMap = "gravel."+extension;
                        }
                        int dotIndex = texMap.lastIndexOf('.');
                        // Names with no dot or with the dot first give no path, so the sidecar and
                        // companion lookups below are skipped.
                        if(path == null && dotIndex > 0 && dotIndex < texMap.length()) {
                            path = texMap.substring(0,dotIndex);
                        }
                        if(path != null) {
                            //Buscar variaciones de arhivos
                            String[] tries=new String[] {"jpg","png"};
                            try 
                            {
                                // An optional sidecar "<path>.txt" beside the mesh; if it is
                                // missing or unreadable, props stays empty.
                                InputStream inBis=openAsset(parentPath.isEmpty()? path+".txt" : parentPath+"/"+path+".txt");
                                props.load(inBis);
                                inBis.close();
                            }catch(Exception x){

                            }
                            // textureBase in the sidecar redirects all companion lookups to
                            // another base name.
                            if(props.containsKey("textureBase")) {
                                path=props.getProperty("textureBase");
                            }
                            String force=null;
                            if(props.containsKey("forceMat"))
                                force=props.getProperty("forceMat");
                            // Every suffix probe below loads and caches any file it finds and adds
                            // it to the scene's tags, even when the GL version check then leaves
                            // it unused.
                            if(GameEngine.isEffectsEnabled() && !label.endsWith("noeffect")) 
                            {	
                                boolean hasBump = false;
                                boolean hasBumpSpec = false;
                                boolean hasLayer = false;
                                boolean hasLayerSpec = false;
                                boolean addMask = false;
                                boolean hasSpec = false;
                                boolean usesSpec3tu = false;
                                boolean hasMaskSpec = false;
                                //_b
                                TextureSprite t=loadTextureWithSuffix(path +"_b.", tries, parentPath, scene);
                                if( t!=null && (label.startsWith("water") || GameSettings.glVersion > 3)) {
                                    curMat.layerTexture = t;
                                    hasBump=true;
                                } else if(t!=null) curMat.layerTexture = null;
                                //_ba
                                t=loadTextureWithSuffix(path +"_ba.", tries, parentPath, scene);
                                if(t != null && GameSettings.glVersion > 3) {
                                    curMat.layerTexture = t;
                                    curMat.blendMode = 1;
                                    hasBump = true;
                                }
                                //_bs
                                t=loadTextureWithSuffix(path +"_bs.", tries, parentPath, scene);
                                if(t != null && GameSettings.glVersion > 3) {
                                    curMat.layerTexture = t;
                                    hasBumpSpec=true;
                                }
                                //_bas
                                t=loadTextureWithSuffix(path +"_bas.", tries, parentPath, scene);
                                if(t != null && GameSettings.glVersion > 3) {
                                    curMat.layerTexture = t;
                                    curMat.blendMode = 1;
                                    hasBumpSpec = true;
                                }
                                //_t
                                t=loadTextureWithSuffix(path +"_t.", tries, parentPath, scene);
                                if( t!=null && (label.startsWith("water") || GameSettings.glVersion > 3)) {
                                    curMat.layerTexture = t;
                                    hasLayer=true;
                                } else if(t!=null) curMat.layerTexture = null;
                                //_ta
                                t=loadTextureWithSuffix(path +"_ta.", tries, parentPath, scene);
                                if(t != null && GameSettings.glVersion > 3) {
                                    curMat.layerTexture = t;
                                    curMat.blendMode = 1;
                                    hasLayer = true;
                                }
                                //_ts
                                t=loadTextureWithSuffix(path +"_ts.", tries, parentPath, scene);
                                if(t != null && GameSettings.glVersion > 3) {
                                    curMat.layerTexture = t;
                                    hasLayerSpec=true;
                                }
                                //_tas
                                t=loadTextureWithSuffix(path +"_tas.", tries, parentPath, scene);
                                if(t != null && GameSettings.glVersion > 3) {
                                    curMat.layerTexture = t;
                                    curMat.blendMode = 1;
                                    hasLayerSpec = true;
                                }
                                //_a
                                t=loadTextureWithSuffix(path +"_a.", tries, parentPath, scene);
                                if(t != null && !hasBump) {
                                    curMat.overlayTexture = t;
                                    curMat.overlayMode = 1;
                                    addMask = true;
                                }
                                //_s
                                t=loadTextureWithSuffix(path+"_s.",tries,parentPath, scene);
                                if(t!=null){
                                    curMat.highlightTexture=t;
                                    hasSpec=true;
                                }
                                // material forzado desde el .txt
                                if(force!=null && "spec".equals(force))hasSpec=true;
                                
                                if(force!=null && "spec3tu".equals(force)){hasSpec=true;usesSpec3tu = true;}
                                if(force!=null && "add3tu".equals(force)){addMask=true;usesSpec3tu = true;}
                                if(force!=null && "add".equals(force)){usesSpec3tu = false;addMask=true;}
                                if(force!=null && "bumpSpec".equals(force)){hasBumpSpec=true;usesSpec3tu = false;}
                                else if(hasBumpSpec){hasBumpSpec=true; usesSpec3tu=true;}
                                //_ms
                                t=loadTextureWithSuffix(path+"_ms.",tries,parentPath, scene);
                                if(t!=null){
                                    curMat.maskTexture=t;
                                    hasSpec=true;
                                    hasMaskSpec=true;
                                }
                                // Priority: bump (not water), bump-specular, layer (not water),
                                // then the no-specular case, then mask-specular, then plain
                                // specular. Example: only "_s.jpg" found on GL 4 / shader 3 with
                                // no force gives hasSpec true and usesSpec3tu false, so
                                // specularProgram is chosen. Water with only _b keeps the water
                                // program, because no branch below changes it.
                                if(hasBump&&!label.startsWith("water")&&curMat.layerTexture!=null){
                                    if(GameSettings.glVersion > 3  && GameSettings.shaderVersion > 2) curMat.setModel(ShaderManager.bumpProgramHigh);
                                    else if(GameSettings.glVersion > 1)curMat.setModel(ShaderManager.bumpProgram);
                                    else curMat.setModel((ShaderProgram)null);
                                }else if(hasBumpSpec&&curMat.layerTexture!=null){
                                    if(usesSpec3tu && GameSettings.glVersion > 3   && GameSettings.shaderVersion > 2) {
                                        curMat.setModel(ShaderManager.bumpSpecProgramHigh);	
                                    }
                                    else if(GameSettings.glVersion > 1)curMat.setModel(ShaderManager.bumpSpecProgram);
                                    else curMat.setModel((ShaderProgram) null);	
                                }else if(hasLayer&&!label.startsWith("water")&&curMat.layerTexture!=null){
                                    if(GameSettings.glVersion > 3  && GameSettings.shaderVersion > 2) curMat.setModel(ShaderManager.layerProgramHigh);
                                    else if(GameSettings.glVersion > 1)curMat.setModel(ShaderManager.layerProgram);
                                    else curMat.setModel((ShaderProgram)null);
                                }else if(hasLayerSpec&&curMat.layerTexture!=null){
                                    if(GameSettings.glVersion > 3  && GameSettings.shaderVersion > 2) curMat.setModel(ShaderManager.layerSpecProgramHigh);
                                    else if(GameSettings.glVersion > 1)curMat.setModel(ShaderManager.layerSpecProgram);
                                    else curMat.setModel((ShaderProgram)null);
                                }else if(!hasSpec&&curMat.highlightTexture==null&&curMat.maskTexture==null){
                                    if(addMask&&curMat.overlayTexture!=null){
                                        if(usesSpec3tu && GameSettings.glVersion > 3   && GameSettings.shaderVersion > 2) {
                                            curMat.setModel(ShaderManager.additiveProgramHigh);	
                                        }else if(GameSettings.glVersion >= 2)curMat.setModel(ShaderManager.additiveProgram);
                                        else curMat.setModel((ShaderProgram)null);
                                    }
                                }else if(hasMaskSpec&&curMat.maskTexture!=null){
                                    if(usesSpec3tu&&GameSettings.glVersion > 3  && GameSettings.shaderVersion > 2) curMat.setModel(ShaderManager.maskSpecProgramHigh);
                                    else curMat.setModel(ShaderManager.maskSpecProgram);
                                }else if(usesSpec3tu&&GameSettings.glVersion > 3 && GameSettings.shaderVersion > 2)
                                    curMat.setModel(ShaderManager.specularProgramHigh);
                                else curMat.setModel(ShaderManager.specularProgram);
                            }
                            // Sidecar values override the tag floats: each uniform name found in
                            // props uses that value, the rest use the program's default. Example:
                            // names ["shine"] with shine=0.3 gives frameDurations [0.3].
                            if(!props.isEmpty() && curMat!=null && curMat.model!=null && curMat.model.floatUniformNames!=null && curMat.model.floatUniformNames.length > 0) {
                                curMat.frameDurations = new float[curMat.model.floatUniformValues.length];
                                for(int j=0;j < curMat.model.floatUniformNames.length; j++){
                                    String key=curMat.model.floatUniformNames[j];
                                    if(props.containsKey(key)) {
                                        float duration = Float.parseFloat(props.getProperty(key));
                                        curMat.frameDurations[j] = duration;
                                    } else {
                                        curMat.frameDurations[j] = curMat.model.floatUniformValues[j];
                                    }
                                }
                            }
                        }
                    }
                    // .dds names load as .jpg, e.g. "hull.dds" becomes "hull.jpg"; getTexture may
                    // still end up on a .pkm or .pkz file.
                    String texturePath = textureName.endsWith(".dds") ? textureName.substring(0, textureName.length() - 4) + ".jpg" : textureName;
                    Log.e("OM","Texture load: "+texturePath);
                    if(!parentPath.equals("")) texturePath = parentPath + "/" + texturePath;
                    TextureSprite tex = getTexture(texturePath);
                    if(shmap){
                        tex.active=false;
                    }
                    // The tag records the name that actually loaded, so unloadObject can release
                    // it.
                    scene.addTag(tex.fileName);
                    curMat.texture = tex;
                    // dirty comes from the last matching registry and is false when none matched.
                    curMat.texture.setReady(dirty);
                }

                // These fields are read whenever the material count was 1, whether or not a
                // texture followed: rotation, 4 vertex floats, 4 texture floats, 4 color floats, a
                // 3-float position and an int start frame.
                curMat.rotation = po3bis.readFloat();
                float[] vertices = new float[4];
                for(int i = 0; i < 4; i++) {
                    vertices[i] = po3bis.readFloat();
                }
                curMat.vertices = FloatBuffer.wrap(vertices);
                float[] texCoords = new float[4];
                for(int i = 0; i < 4; i++) {
                    texCoords[i] = po3bis.readFloat();
                }
                curMat.texCoords = FloatBuffer.wrap(texCoords);
                float[] colors = new float[4];
                for(int i = 0; i < 4; i++) {
                    colors[i] = po3bis.readFloat();
                }
                curMat.colors = FloatBuffer.wrap(colors);
                curMat.positionX = po3bis.readFloat();
                curMat.positionY = po3bis.readFloat();
                curMat.positionZ = po3bis.readFloat();
                curMat.startFrame = po3bis.readInt();
            }

            // The stored count is a triangle count: the loop below reads three vertex records per
            // unit. Example: 10 gives 30 records. The second count is multiplied by 4 into quad
            // vertex records, so 2 gives 8.
            curFace.vertexCount = po3bis.readInt();
            curFace.triangleCount = curFace.vertexCount * 3;
            curFace.indexCount = po3bis.readInt();
            curFace.primitiveType = curFace.indexCount << 2;

            // One short index per vertex record, 2 bytes each: 10 triangles need 30 shorts, 60
            // bytes.
            ByteBuffer bb = ByteBuffer.allocateDirect(curFace.vertexCount * 3 << 1);
            bb.order(ByteOrder.nativeOrder());
            curFace.indices = bb.asShortBuffer();

            // Positions go into vertices, normals into texCoords and UVs into colors, with 9, 9
            // and 6 floats per triangle. Example: 10 triangles give 90, 90 and 60 floats.
            curFace.vertices = allocateFloatBuffer(curFace.vertexCount * 9);
            curFace.texCoords = allocateFloatBuffer(curFace.vertexCount * 9);
            curFace.colors = allocateFloatBuffer(curFace.vertexCount * 6);
            // hasWeights and hasBoneIndices come from the scene passed in, so they must be set
            // before loading. The weights buffer then gets tangents and the bone buffer gets
            // bitangents.
            if(scene.hasWeights)
                curFace.weights = allocateFloatBuffer(curFace.vertexCount * 9);
                
            if(scene.hasBoneIndices)    
                curFace.boneIndices = allocateFloatBuffer(curFace.vertexCount * 9);

            // Quad buffers hold 4 vertices per unit: 12 floats each for position and normal, 8 for
            // UV.
            curFace.tangents = allocateFloatBuffer( curFace.indexCount * 12);
            curFace.bitangents = allocateFloatBuffer( curFace.indexCount  * 12);
            curFace.auxData = allocateFloatBuffer( curFace.indexCount << 3 );

            // Indices run 0,1,2,… in record order; as a short it wraps to negative past 32767
            // records.
            short indexPos = 0;
            for(int i = 0; i < curFace.triangleCount; i++) {
                // Each triangle-vertex record is 14 floats: position, normal, UV, tangent and
                // three more. Only the position is scaled.
                float x = po3bis.readFloat() * scale;
                float y = po3bis.readFloat() * scale;
                float z = po3bis.readFloat() * scale;

                curFace.indices.put(indexPos);
                indexPos++;

                //actualizar caja envolvente
                curPart.minX = x < curPart.minX ? x : curPart.minX;
                curPart.minY = y < curPart.minY ? y : curPart.minY;
                curPart.minZ = z < curPart.minZ ? z : curPart.minZ;
                curPart.maxX = x > curPart.maxX ? x : curPart.maxX;
                curPart.maxY = y > curPart.maxY ? y : curPart.maxY;
                curPart.maxZ = z > curPart.maxZ ? z : curPart.maxZ;

                curFace.vertices.put(x);
                curFace.vertices.put(y);
                curFace.vertices.put(z);
                float nx = po3bis.readFloat();
                float ny = po3bis.readFloat();
                float nz = po3bis.readFloat();

                // The normal is scaled to unit length before storing; a zero-length normal gives
                // NaN components.
                float norm = (float) (1 / Math.sqrt(nx * nx + ny * ny + nz * nz));
                nx *= norm;
                ny *= norm;
                nz *= norm;

                curFace.texCoords.put(nx);
                curFace.texCoords.put(ny);
                curFace.texCoords.put(nz);
                float u = po3bis.readFloat();
                float v = po3bis.readFloat();

                curFace.colors.put(u);
                // V is flipped, so 0.25 is stored as 0.75.
                curFace.colors.put(1 - v);

                float tx = po3bis.readFloat();
                float ty = po3bis.readFloat();
                float tz = po3bis.readFloat();
                if(scene.hasWeights) {
                    curFace.weights.put(tx);
                    curFace.weights.put(ty);
                    curFace.weights.put(tz);
                }

                // Three more floats are read to keep the stream aligned; their values are not
                // stored.
                x = po3bis.readFloat();
                y = po3bis.readFloat();
                z = po3bis.readFloat();
                if(scene.hasBoneIndices) {
                    normal[0] = nx;
                    normal[1] = ny;
                    normal[2] = nz;
                    tangent[0] = tx;
                    tangent[1] = ty;
                    tangent[2] = tz;
                    // The bitangent is the cross product of the unit normal and the raw tangent,
                    // scaled to unit length.
                    TrigMath.crossProduct( normal, tangent, bitangent);
                    norm = (float) (1 / Math.sqrt(bitangent[0] * bitangent[0] + bitangent[1] * bitangent[1] + bitangent[2] * bitangent[2]));
                    curFace.boneIndices.put(bitangent[0] * norm);
                    curFace.boneIndices.put(bitangent[1] * norm);
                    curFace.boneIndices.put(norm * bitangent[2]);
                }
            }
            if(curFace.primitiveType > 0) {
                Log.e("OM","Object "+origName+" has quads "+curFace.primitiveType);
            }
            // Quad records are 8 floats: scaled position, normal and UV. Unlike triangle records,
            // the normal is not normalized and V is not flipped.
            for(int i = 0; i < curFace.primitiveType; i++) {
                float x = po3bis.readFloat() * scale;
                float y = po3bis.readFloat() * scale;
                float z = po3bis.readFloat() * scale;

                curPart.minX = x < curPart.minX ? x : curPart.minX;
                curPart.minY = y < curPart.minY ? y : curPart.minY;
                curPart.minZ = z < curPart.minZ ? z : curPart.minZ;
                curPart.maxX = x > curPart.maxX ? x : curPart.maxX;
                curPart.maxY = y > curPart.maxY ? y : curPart.maxY;
                curPart.maxZ = z > curPart.maxZ ? z : curPart.maxZ;

                curFace.tangents.put(x);
                curFace.tangents.put(y);
                curFace.tangents.put(z);
                float nx = po3bis.readFloat();
                float ny = po3bis.readFloat();
                float nz = po3bis.readFloat();
                curFace.bitangents.put(nx);
                curFace.bitangents.put(ny);
                curFace.bitangents.put(nz);
                float u = po3bis.readFloat();
                float v = po3bis.readFloat();

                curFace.auxData.put(u);
                curFace.auxData.put(v);
            }

            // These "half" values are box centers, (max+min)/2, so minX -2 and maxX 4 give 1; the
            // same center becomes the part's translation.
            curPart.halfWidth = (curPart.maxX + curPart.minX) * .5f;
            curPart.halfHeight = (curPart.maxY + curPart.minY) * .5f;
            curPart.halfDepth = (curPart.maxZ + curPart.minZ) * .5f;
            curPart.translateX = curPart.halfWidth;
            curPart.translateY = curPart.halfHeight;
            curPart.translateZ = curPart.halfDepth;

            scene.minX = scene.minX < curPart.minX ? scene.minX : curPart.minX;
            scene.minY = scene.minY < curPart.minY ? scene.minY : curPart.minY;
            scene.minZ = scene.minZ < curPart.minZ ? scene.minZ : curPart.minZ;
            scene.maxX = scene.maxX > curPart.maxX ? scene.maxX : curPart.maxX;
            scene.maxY = scene.maxY > curPart.maxY ? scene.maxY : curPart.maxY;
            scene.maxZ = scene.maxZ > curPart.maxZ ? scene.maxZ : curPart.maxZ;
            
            // The radius reaches the farthest box corner from the origin, not from the center.
            // Example: x in [-2,4], y in [0,1], z in [-3,3] gives sqrt(16+1+9) ≈ 5.10.
            float r1 = Math.max(Math.abs(curPart.maxX), Math.abs(curPart.minX));
            float r2 = Math.max(Math.abs(curPart.maxY), Math.abs(curPart.minY));
            float r3 = Math.max(Math.abs(curPart.maxZ), Math.abs(curPart.minZ));
            curPart.radius = (float) Math.sqrt(r1*r1+r2*r2+r3*r3);

            // Buffers are named from the label plus a suffix; createVbo adds "_c" until the name
            // is unique. Only triangle data gets VBOs, not the quad buffers.
            if(GameSettings.useVbo) {
                curFace.vertexBuffer = createVbo(label+"_t", curFace.vertices, GLES20.GL_STATIC_DRAW);
                curFace.normalBuffer = createVbo(label+"_tn", curFace.texCoords, GLES20.GL_STATIC_DRAW);
                curFace.uvBuffer = createVbo(label+"_tt", curFace.colors, GLES20.GL_STATIC_DRAW);

                if(scene.hasWeights)
                    curFace.colorBuffer = createVbo(label+"_tg", curFace.weights, GLES20.GL_STATIC_DRAW) ;
                if(scene.hasBoneIndices)
                    curFace.indexBuffer = createVbo(label+"_bi", curFace.boneIndices, GLES20.GL_STATIC_DRAW) ;
            }

            // flip sets each limit to what was written and rewinds to 0, so readers and
            // loadVertices see exactly the filled data.
            curFace.indices.flip();
            curFace.vertices.flip();
            curFace.texCoords.flip();
            curFace.colors.flip();
            curFace.tangents.flip();
            curFace.bitangents.flip();
            curFace.auxData.flip();
            if(scene.hasWeights)
                curFace.weights.flip();
            if(scene.hasBoneIndices)
                curFace.boneIndices.flip();

            // A locked registry gets the positions before the buffers are dropped below; this must
            // stay ahead of that step.
            if(mesh != null) {
                CommandRegistry parent = mesh.getParent();
                if(parent.locked)
                    mesh.loadVertices(curFace.vertices);
            }
            // With VBOs the Model drops its client buffers; the data lives on in the AttributeData
            // entries in vboCache until recreateBuffers uploads it.
            if(GameSettings.useVbo) {
                curFace.vertices = null;
                curFace.texCoords = null;
                curFace.colors = null;
                curFace.tangents = null;
                curFace.bitangents = null;
                curFace.auxData = null;
                curFace.weights = null;
                curFace.boneIndices = null;
            }
        }

        // Scene center and origin-based radius, computed the same way as for each part from the
        // combined box.
        scene.halfWidth = (scene.maxX + scene.minX) * .5f;
        scene.halfHeight = (scene.maxY + scene.minY) * .5f;
        scene.halfDepth = (scene.maxZ + scene.minZ) * .5f;

        float r1 = Math.max(Math.abs(scene.maxX), Math.abs(scene.minX));
        float r2 = Math.max(Math.abs(scene.maxY), Math.abs(scene.minY));
        float r3 = Math.max(Math.abs(scene.maxZ), Math.abs(scene.minZ));
        scene.radius = (float) Math.sqrt(r1*r1+r2*r2+r3*r3);
        endTime=System.nanoTime();
        

        System.out.println((((double)(endTime-startTime))/1000000000)+" segundos");
        } finally {
            // Closing the outer stream also closes the gzip and asset streams beneath it, on
            // success or failure.
            streamBis.close();
        }
        System.gc();
        Thread.yield();
        return scene;
    }

    public static FontData getCurrentObject() {
        try{
            return currentObject;
        }catch(Exception x){return null;}
    }

    /**
     * Creates the FontData for an id on first use and caches it; in both branches makeCurrent also
     * makes it the current object.
     */
    public static FontData getObject(int objectId, boolean makeCurrent) {
        FontData object;
        if(!objectCache.containsKey(objectId)) {
            object = new FontData(objectId);
            objectCache.put(objectId, object);
            currentObject = makeCurrent? object: currentObject;
        } else {
            object = (FontData) objectCache.get(objectId);
            currentObject = makeCurrent? object: currentObject;
        }
        return object;
    }

    /**
     * Sound files open from the app assets only, never from the expansion zip; the first load for
     * a name is cached and later calls return the same sound.
     */
    public static PooledSound loadSound(String objectName) throws IOException {
        PooledSound sound;
        if(!soundCache.containsKey(objectName)) {
            sound = SoundManager.getInstance().loadSound(GameSettings.assets.openFd(objectName));
            sound.name = objectName;
            soundCache.put(objectName, sound);
        } else {
            sound = (PooledSound) soundCache.get(objectName);
        }
        return sound;
    }

    /**
     * Looks up by the sound's name; a second release finds nothing and does not unload again.
     */
    public static void releaseSound(PooledSound object) {
        PooledSound sound = (PooledSound)soundCache.remove(object.name);
        if(sound != null) {
            SoundManager.getInstance().unloadSound(sound);
        }
    }

    /**
     * Releases every texture tagged during loading, including companion textures; VBO entries
     * leave the cache, and their GL buffers are deleted on the next recreateBuffers.
     */
    public static void unloadObject(SceneObject object) {
        for(String key: (HashSet<String>) object.tags) {
            unloadTexture(key);
        }
        if(GameSettings.useVbo)
            releaseBuffers(object);
    }

    /**
     * Tries the names loadTextureFallback may have cached under. Example: "a.jpg" not cached
     * recurses on "a.pkm", which recurses on "a.pkz"; a .png key is retried as .pkm in the loop. A
     * name that is not cached and has another extension is ignored.
     */
    public static void unloadTexture(String key) {
        // probar las variantes comprimidas del mismo nombre
        while(!textureCache.containsKey(key)) {
            if(key.endsWith(".jpg")) {
                key = key.replaceAll(".jpg", ".pkm");
                unloadTexture(key);
            }
            if(key.endsWith(".pkm")) {
                unloadTexture(key.replaceAll(".pkm", ".pkz"));
                return;
            }
            if(key.endsWith(".png")) {
                key = key.replaceAll(".png", ".pkm");
            } else return;
        }
        TextureSprite texture;
        // Only the map removal is locked; the texture is released outside the lock.
        synchronized(textureCache) {
            texture = (TextureSprite) textureCache.remove(key);
        }
        if(texture != null) {
            texture.release();
        }
    }

    /**
     * Tolerates null and releases by the texture's stored file name.
     */
    public static void releaseTexture(TextureSprite texture) {
        if(texture != null)unloadTexture(texture.fileName);
    }

    /**
     * Any Exception gives null, so a missing companion texture is silent; an OutOfMemoryError is
     * not caught. A found texture is tagged on the scene so it is unloaded with it.
     */
    private static TextureSprite loadTextureInDir(String textureName, String parentPath, SceneObject scene) {
        TextureSprite t = null;
        try{
            String fullPath = parentPath.length() > 0? parentPath + "/" + textureName : textureName;
            t = getTexture(fullPath);
            if(t != null) scene.addTag(t.fileName);
        }catch(Exception x){
            t = null;
        }
        return t;
    }

    /**
     * Stops at the first variant that loads. Example: base "road_b." tries "road_b.jpg" and its
     * .pkm/.pkz fallbacks, and tries "road_b.png" only if all of them fail.
     */
    private static TextureSprite loadTextureWithSuffix(String base, String[] tries, String parentPath, SceneObject scene) {
        TextureSprite t = null;
        for(String variant: tries) {
            t=loadTextureInDir(base + variant, parentPath, scene);
            if(t != null)break;
        }
        return t;
    }

    /**
     * The stream is read only on a cache miss; a hit returns the cached texture and leaves the
     * stream unread.
     */
    public static TextureSprite loadTexture(String name,ObjectInputStream jniStream, int index)throws IOException{
        TextureSprite texture;
        if(textureCache.containsKey(name)) {
            texture = (TextureSprite) textureCache.get(name);
        } else {
            texture = new TextureSprite(jniStream, 1, name);
            texture.setFileName(name);
            synchronized(textureCache) {
                textureCache.put(name, texture);
            }
        }
        return texture;
    }
	
    /**
     * "no-name" is looked up as "no-name.jpg". An out-of-memory error is rethrown with the texture
     * name, keeping the original as its cause.
     */
    public static TextureSprite getTexture(String name){
		try {
            if(name.equals("no-name"))
                name = "no-name.jpg";
            TextureSprite te = loadTextureFallback(name, 0);
            return te;
        } catch (OutOfMemoryError per) {
            OutOfMemoryError noMemory = new OutOfMemoryError("Error Loading "+name);
            noMemory.initCause(per);
            throw noMemory;
        }
    }
	
    /**
     * Always downloads, even if the name is cached, and replaces the cache entry. The stream and
     * connection close in every case, and a failed download throws before anything is cached.
     */
    public static TextureSprite downloadTexture(String name) throws IOException {
        URL url = null;
        HttpURLConnection con = null;
        TextureSprite t = null;
        InputStream in = null;
        url =new URL(name);
        con = (HttpURLConnection)url.openConnection();
        try {
            con.setDoInput(true);
            con.connect();
            in = con.getInputStream();
            t = new TextureSprite(in, 0, name);
        } finally {
            if(in != null) in.close();
            con.disconnect();
        }
        t.setFileName(name);
        synchronized(textureCache) {
            textureCache.put(name, t);
        }
        return t;
    }

    @SneakyThrows
    private static TextureSprite loadTextureFallback(String name, int textureType) {
        TextureSprite t = null;
        boolean loaded = false;
        do {
            try {
                if(textureCache.containsKey(name)) {
                    return (TextureSprite) textureCache.get(name);
                }
                if(name.endsWith(".pkm") || name.endsWith(".pkz")) {
                    String suffix = ".pkm";
                    if( name.endsWith(".pkz"))
                        suffix = ".pkz";
                    String texName = name.replaceAll(suffix, "_mip_");
                    // ETC1 textures are stored one file per mip level as <base>_mip_<i><ext>;
                    // finding none counts as a failed load so the next fallback is tried.
                    int mipmaps = ObjectLoader.openMipStreams(texName, suffix);
                    if(mipmaps == 0)
                        throw new IOException("File not found: "+name);
                    t = new TextureSprite(ObjectLoader.streamPool, mipmaps, textureType, name);
                    // Single-level textures are marked inactive.
                    if(mipmaps == 1)
                        t.active = false;
                    ObjectLoader.closeStreams();
                } else {
                    // Slot 0 is closed and nulled straight away, leaving the pool empty for the
                    // next load.
                    ObjectLoader.streamPool[0] = ObjectLoader.openAsset(name);
                    t = new TextureSprite(ObjectLoader.streamPool[0], textureType, name);
                    ObjectLoader.streamPool[0].close();
                    ObjectLoader.streamPool[0] = null;
                }
                loaded = true;
            } catch (IOException ex) {
                // Clears the pool before retrying so half-opened mip streams do not leak into the
                // next attempt.
                ObjectLoader.closeStreams();
                // reintentar con el formato comprimido
                if(name.endsWith(".pkm")) {
                    name = name.replaceAll(".pkm", ".pkz");
                } else if(name.endsWith(".jpg")) {
                    name = name.replaceAll(".jpg", ".pkm");
                } else if(name.endsWith(".png")) {
                    name = name.replaceAll(".png", ".pkm");
                } else {
                    throw ex;
                }
            }
        } while(!loaded);
        t.setFileName(name);
        synchronized(textureCache) {
            textureCache.put(name, t);
        }
        return t;
    }

    /**
     * Assets are tried first and the expansion zip second; a null from the zip becomes
     * FileNotFoundException, and without a zip the asset error is rethrown.
     */
    private static InputStream openAsset(String name)throws IOException {
        InputStream in;
        boolean expCheck = expansionFile!=null;
        try{
            in = GameSettings.assets.open(name);
        }catch(IOException x) {
            if(expCheck) {
                in = expansionFile.getInputStream(name);
                if(in == null)
                    throw new FileNotFoundException(name);
            } else {
                throw x;
            }
        }
        return in;
    }	

    /**
     * Reloads pixel data for an existing texture from its stored file name, which is already the
     * name that loaded, so no fallback is tried; any IO failure closes all pooled streams and is
     * rethrown.
     */
    public static void uploadTextureData(TextureSprite texture, int type) throws IOException {
        String name = texture.fileName;
        try {
            if(name.endsWith(".pkm") || name.endsWith(".pkz")) {
                String suffix = ".pkm";
                if( name.endsWith(".pkz"))
                    suffix = ".pkz";
                String texName = name.replaceAll(suffix, "_mip_");
                int mipmaps = ObjectLoader.openMipStreams(texName, suffix);
                texture.loadEtc1(ObjectLoader.streamPool, mipmaps, type);
                if(mipmaps == 1)
                    texture.active = false;
                closeStreams();
            } else {
                ObjectLoader.streamPool[0] = ObjectLoader.openAsset(name);
                texture.load(ObjectLoader.streamPool[0], type);
                ObjectLoader.streamPool[0].close();
                ObjectLoader.streamPool[0] = null;
            }
        } catch (IOException ex) {
            closeStreams();
            throw ex;
        }

    }

    /**
     * Close errors are ignored, and every slot ends up null whether or not it was open.
     */
    private static void closeStreams() {
        for(int i = 0; i < streamPool.length; i++) {
            if(streamPool[i] != null) {
                try {
                    streamPool[i].close();
                } catch (IOException ex) {
                }
            }
            streamPool[i] = null;
        }
    }

    /**
     * Probes indices 0 to maxExpansionFiles-1, e.g. "rock_mip_" + 2 + ".pkm" gives
     * "rock_mip_2.pkm"; missing files are skipped and the count of opened ones is returned.
     */
    private static int openMipStreams(String name, String extension) {
        int count = 0;
        for(int i = 0; i < GameSettings.maxExpansionFiles; i++) {
            try {
                streamPool[i] = openAsset(name+i+extension);
                count++;
            } catch (IOException ex) {
            }
        }
        return count;
    }

    public static Bitmap decodeBitmap(InputStream is, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory decodes at 1/sampleSize of each dimension, so 2 gives a quarter of the
        // pixels.
        options.inSampleSize = sampleSize;
        if(sampleSize > 1)
            System.out.println("Reading file with sample size "+sampleSize);
        return BitmapFactory.decodeStream(is, null, options);
    }

    public static Bitmap decodeBitmap(InputStream is) {
        return BitmapFactory.decodeStream(is);
    }

    /**
     * Reads the PKM header in one read, so a short read throws; the width and height come from the
     * header, and the encoded payload is copied into a direct native-order buffer.
     */
    public static ETC1Util.ETC1Texture readEtc1Texture(InputStream is) throws IOException {
        byte[] buffer = new byte[4096];
        int count = is.read(buffer, 0, ETC1.ETC_PKM_HEADER_SIZE);
        if(count != ETC1.ETC_PKM_HEADER_SIZE)
            throw new IOException("Unable to read PKM file header.");

        ByteBuffer data = ByteBuffer.allocateDirect(ETC1.ETC_PKM_HEADER_SIZE)
            .order(ByteOrder.nativeOrder());
        data.put(buffer, 0, ETC1.ETC_PKM_HEADER_SIZE).position(0);

        int width = ETC1.getWidth(data);
        int height = ETC1.getHeight(data);

        // ETC1 stores 8 bytes per 4x4 block, so 256x256 needs 64*64*8 = 32768 bytes, read in
        // chunks of up to 4096; end of stream before that throws.
        int dataSize = ETC1.getEncodedDataSize(width, height);
        data = ByteBuffer.allocateDirect(dataSize)
            .order(ByteOrder.nativeOrder());

        // read the encoded image data from the stream
        for (int i=0; i < dataSize; ) {
            count = is.read(buffer, 0, Math.min(buffer.length, dataSize-i));
            if(count == -1)
                throw new IOException("Unable to read PKM file data.");
            data.put(buffer, 0, count);
            i += count;
        }
        data.position(0);
        return new ETC1Util.ETC1Texture(width, height, data);
    }

    /**
     * Runs under the queue lock: name entries load their texture and report it with their flags,
     * and failures are printed and dropped; object entries report their handle. Asset entries are
     * skipped by the loop and then removed by the clear. Afterwards every cached texture goes to
     * TextureUploader with the previous id array.
     */
    public static void processGlQueue(GL10 glh) {
        synchronized(ObjectLoader.glQueue) {
            Iterator<ResourceRef> iterator = ObjectLoader.glQueue.iterator();
            while(iterator.hasNext()) {
                ResourceRef resource = iterator.next();
                if(resource.kind != ResourceRef.KIND_ASSET) {
                    if (resource.kind == ResourceRef.KIND_NAME) {
                        iterator.remove();
                        try{
                            Listener listener = resource.owner;
                            listener.onTextureLoaded(resource.flags, ObjectLoader.getTexture(resource.name));
                        }catch(Exception x){
                            x.printStackTrace();
                        }
                    }
                    
                    if (resource.kind == ResourceRef.KIND_OBJECT) {
                        iterator.remove();
                        Listener listener = resource.owner;
                        int flags = resource.flags;
                        listener.onObjectLoaded(resource.handle);
                    }
                }

            }
            ObjectLoader.glQueue.clear();
            int[] old=ObjectLoader.textureIds;
            // The new array is sized to the cache, but the value kept is whatever uploadTextures
            // returns.
            ObjectLoader.textureIds = new int[textureCache.size()];
            ObjectLoader.textureIds = TextureUploader.uploadTextures(glh, textureCache, ObjectLoader.textureIds, old);
        }
        System.gc();
    }

    /**
     * Removes the entry from the cache only; its GL buffer is deleted on the next recreateBuffers.
     */
    public static void removeVbo(AttributeData buffer) {
        synchronized(vboCache) {
            vboCache.remove(buffer.getName());
        }
    }

    public static void releaseObject(SceneObject scene) {
        unloadObject(scene);
    }

    /**
     * Drops the cache entries of all five named buffers of each model, and only when VBOs are
     * enabled.
     */
    public static void releaseBuffers(SceneObject scene) {
        synchronized(vboCache) {
            if(scene != null && scene.faces != null) {
                for(Model model : scene.faces) {
                    if(GameSettings.useVbo && model != null) {
                        if(model.vertexBuffer != null)
                            vboCache.remove(model.vertexBuffer.getName());
                        if(model.normalBuffer != null)
                            vboCache.remove(model.normalBuffer.getName());
                        if(model.uvBuffer != null)
                            vboCache.remove(model.uvBuffer.getName());
                        if(model.colorBuffer != null)
                            vboCache.remove(model.colorBuffer.getName());
                        if(model.indexBuffer != null)
                            vboCache.remove(model.indexBuffer.getName());
                    }
                }
            }
        }
    }

    /**
     * Needs a current GL context: it deletes every buffer from the previous call in one call, then
     * generates one id per cached attribute and uploads its data. Ids follow HashMap order, so an
     * attribute may get a different id each time. Example: 270 floats upload as 270<<2 = 1080
     * bytes.
     */
    public static void recreateBuffers() {
        int[] old = vboIds;
        synchronized(vboCache) {
            final int[] openIds = new int[vboCache.size()];
            vboIds = openIds;
            int size = vboCache.size();
            // liberar los buffers anteriores
            if(old != null && old.length > 0) {
                int len = old.length;
                ByteBuffer idsBuffer = ByteBuffer.allocateDirect(len << 2);
                idsBuffer.order(ByteOrder.nativeOrder());
                IntBuffer idBuffr = idsBuffer.asIntBuffer();
                idBuffr.position(0);
                for(int i = 0; i < len ; i++) {
                    idBuffr.put(old[i]);
                }

                idBuffr.position(0);
                GLES20.glDeleteBuffers(len, idBuffr);
            }

            if(size != 0) {
                ByteBuffer idsBuffer = ByteBuffer.allocateDirect(size << 2);
                idsBuffer.order(ByteOrder.nativeOrder());
                IntBuffer idBuffr = idsBuffer.asIntBuffer();
                idBuffr.position(0);
                GLES20.glGenBuffers(size, idBuffr);

                int index = 0;

                for(AttributeData attribute : vboCache.values()) {
                    final int vertexHandle = idBuffr.get();

                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexHandle);
                    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, attribute.data.capacity() << 2, attribute.data, attribute.componentCount);
                    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);

                    // The new id is stored on the attribute for drawing and in vboIds so the next
                    // call can delete it.
                    attribute.id = vertexHandle;
                    openIds[index] = vertexHandle;
                    index ++;
                }
            }

            vboIds = openIds;
        }
    }

    /**
     * The GL id is assigned later by recreateBuffers. Names are made unique by appending "_c", so
     * "hull_t" becomes "hull_t_c" and then "hull_t_c_c"; an empty name becomes "_c".
     */
    public static AttributeData createVbo(String name, FloatBuffer buffer, int mode) {
        AttributeData object = new AttributeData(buffer, GLES20.GL_STATIC_DRAW);

        // nombre unico en la cache
        while(name.length() == 0 || vboCache.containsKey(name)) {
            name = name+"_c";
        }

        synchronized(vboCache) {
            vboCache.put(name, object);
        }
        object.setName(name);

        return object;
    }

    /**
     * Direct native-order buffer of length floats, 4 bytes each, starting at position 0.
     */
    private static FloatBuffer allocateFloatBuffer(int length) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(length << 2);
        buffer.order(ByteOrder.nativeOrder());
        return buffer.asFloatBuffer();
    }

    /**
     * A signed short length, then that many 2-byte chars, so 5 means 10 bytes. A length above 4096
     * throws, and a negative length gives an empty string.
     */
    private static String readString(ObjectInputStream po3bis)throws IOException {
        short length=po3bis.readShort();
        String string="";
        if(length > 4096) {
            throw new IOException("File is probably corrupt or unsuported.");
        }
        for(int i=0;i<length;i++) {
            string+=po3bis.readChar();
        }
        return string;
    }

    /**
     * Later loads build fresh materials; Models already loaded keep their current SpriteState
     * references.
     */
    public static void clearMaterials() {
        materialCache.clear();
    }

    public static void saveObject(String name,Serializable o) throws IOException {
        saveObject(name, null, o);
    }

    /**
     * External storage is used only when a folder is given, usesExternalStorage is set and the
     * media is mounted writable. The path is the root + folder + name with no separators added, so
     * folder "/saves/" and name "slot1" give <root>/saves/slot1. Otherwise the object goes to a
     * private app file and the folder is ignored.
     */
    public static void saveObject(String name,String folder,Serializable o) throws IOException {
        refreshStorageState();
        OutputStream out = null;
            if(folder != null && GameSettings.usesExternalStorage && externalWritable && externalReadable) {
                File dir = new File(Environment.getExternalStorageDirectory()+folder);
                File file = new File(Environment.getExternalStorageDirectory()+folder+name);
                if(!dir.exists()) {
                    dir.mkdirs();
                }
                if(!file.exists())
                    file.createNewFile();
                out = new FileOutputStream(file);
            } else {
                out = GameSettings.activity.openFileOutput(name, Context.MODE_PRIVATE);
            }
            try {
                writeSerialized(out, o);
            } finally {
                out.close();
            }
    }

    /**
     * Always writes a private app file. Closing the object stream first writes the gzip trailer
     * before the file stream closes.
     */
    public static void saveWithWriter(String name,String folder, ObjectSerializer writer,Object o) throws IOException {
        refreshStorageState();
        OutputStream out = null;
            out = GameSettings.activity.openFileOutput(name, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream outObj = new ObjectOutputStream( new GZIPOutputStream(out) );
                writer.writeObject(o,outObj);
                outObj.close();
            } finally {
                out.close();
            }
    }

    /**
     * Reads a private gzipped file through the given reader; any failure, including a missing
     * file, returns null.
     */
    public static Object loadWithReader(String name,String folder,ObjectSerializer reader) {
        refreshStorageState();
        Object ret = null;
        try {
            InputStream input = GameSettings.activity.openFileInput(name);

            ObjectInputStream objInput = new ObjectInputStream( new GZIPInputStream(input) );

            ret =  reader.readObject(objInput);
            objInput.close();
        } catch(Exception e) {
            ret = null;
        }


        return ret;
    }

    /**
     * Closing outObj finishes the gzip trailer and also closes out.
     */
    public static void writeSerialized(OutputStream out, Serializable o)
        throws IOException {
        ObjectOutputStream outObj = new ObjectOutputStream( new GZIPOutputStream(out) );

        outObj.writeObject(o);
        outObj.close();
    }

    /**
     * Deletes from private app storage only; any exception returns false.
     */
    public static boolean deleteFile(String filePath, String subfolder) {
        refreshStorageState();
        boolean ret = false;
        try {
            ret = GameSettings.activity.deleteFile(filePath);
        }catch(Exception e) {

        }
        return ret;
    }

    public static Object loadOrCreate( String name, Class clazz )throws IOException, IllegalAccessException, InstantiationException {
        return loadOrCreate(name, null, clazz);
    }

    /**
     * Reads through SaveInputStream from the same place saveObject would write. Any failure,
     * including a missing file or a rejected class, creates a new instance with the no-arg
     * constructor and saves it at once over the unreadable file. clazz must be Serializable for
     * that save.
     */
    public static Object loadOrCreate(String name,String folder, Class clazz )
        throws IOException, IllegalAccessException, InstantiationException {
        refreshStorageState();
        Object ret = null;
        try {
            InputStream input = null;
            if(folder != null && GameSettings.usesExternalStorage && externalWritable && externalReadable) {
                File file = new File(Environment.getExternalStorageDirectory()+folder+name);
                input = new FileInputStream(file);
            } else {
                input = GameSettings.activity.openFileInput(name);
            }

            ObjectInputStream objInput = new SaveInputStream( new GZIPInputStream(input) );

            ret =  objInput.readObject();
            objInput.close();
        } catch( Exception e) {
            //Error cargando, creando nuevo
            System.out.println(e);
            Log.w("TLRDS", e);
            ret = clazz.newInstance();
            saveObject(name, folder, (Serializable) ret);
        }

        return ret;

    }

    /**
     * Reads a private gzipped file with a plain ObjectInputStream and returns null on any failure.
     */
    public static Object loadQuietly(String name,String folder) {
        refreshStorageState();
        Object ret = null;
            try {
                InputStream input = GameSettings.activity.openFileInput(name);

                ObjectInputStream objInput = new ObjectInputStream( new GZIPInputStream(input) );

                ret =  objInput.readObject();
                objInput.close();
            } catch( Exception e) {
                ret = null;
            }

        return ret;
    }

    /**
     * Mounted gives read and write, mounted read-only gives read only, and any other state gives
     * neither.
     */
    private static void refreshStorageState() {
        String state = Environment.getExternalStorageState();
        final String jPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            externalWritable = true;
            externalReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            externalReadable = true;
            externalWritable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            externalWritable = false;
            externalReadable = false;
        }
    }

    /**
     * Each call starts a new thread for its task; these threads are not pooled or tracked.
     */
    public static void loadAsync(Listener listener, int flags, String name) {
        Runnable loadTask=new DelayedAddTask(name, listener, flags);
        runInThread(loadTask);
    }

    public static void loadAsyncTask(Listener listener, int flags, String name) {
        Runnable loadTask=new AddTask(name,listener,flags);
        runInThread(loadTask);
    }

    public static void loadAsyncFlagged(Listener listener, int flags, boolean gl, String name) {
        Runnable loadTask=new AddWithFlagTask(name, gl, listener,flags);
        runInThread(loadTask);
    }

    private static void runInThread(Runnable r) {
        Thread t=new Thread(r);
        t.start();
    }

    /**
     * Always adds an entry built from scene, listener and 0, and always returns true.
     */
    public static boolean queueGlLoad(Listener listener, SceneObject scene, int i) {
        synchronized(glQueue){
            glQueue.add(new ResourceRef(scene, listener, 0));
        }
        return true;
    }

    public static boolean hasPendingLoads() {
        return !ObjectLoader.glQueue.isEmpty();
    }

    /**
     * Reads a file or download that others can write: only the game's own classes, java.lang
     * classes and arrays of these or of primitives are built.
     */
    public static final class SaveInputStream extends ObjectInputStream {
        public SaveInputStream(InputStream in) throws IOException {
            super(in);
        }

        /**
         * Array prefixes are removed first: "[[Lnet.po.X;" is checked as "net.po.X;", and "[I"
         * becomes "I", which passes the length test so primitive arrays are allowed. A name such
         * as "java.util.HashMap" is rejected.
         */
        @Override
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            String name = desc.getName().replaceFirst("^\\[+L?", "");
            if (name.length() > 1 && !name.startsWith("net.po.") && !name.startsWith("java.lang.")) {
                throw new InvalidClassException(desc.getName(), "not a saved class");
            }
            return super.resolveClass(desc);
        }
    }
}
