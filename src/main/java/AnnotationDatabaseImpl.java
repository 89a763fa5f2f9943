/*
 * Supplies precomputed injection metadata to the RoboGuice annotation database as plain string
 * tables, without scanning classes at run time. The field method maps each annotation class name
 * to a map from class name to the set of annotated field names. The class-set method lists every
 * class that has an injection point, and the bindable method lists the types those fields are
 * declared as. The caller owns the collections passed in, and each method only adds to them. The
 * method and constructor tables are left empty, so injection here is by field only.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

public class AnnotationDatabaseImpl extends AnnotationDatabase
{

    /**
     * Each annotation has its own inner map keyed by class name. A class can appear under several
     * annotations, in separate inner maps.
     */
    @Override
    public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet)
    {
        Map<String, Set<String>> mapClassWithInjectionNameToFieldSet;
        Set<String> fieldNameSet;
        String annotationClassName;
        annotationClassName = "roboguice.inject.InjectView";
        mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        // Get-or-create keeps any entries already stored under this annotation and adds these
        // classes beside them.
        if (mapClassWithInjectionNameToFieldSet == null)
        {
            mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
        }
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("btnGetAuthCode");
        fieldNameSet.add("etPwd");
        fieldNameSet.add("etPhonenumber");
        fieldNameSet.add("tvFindPwd");
        fieldNameSet.add("btnLogin");
        fieldNameSet.add("etAuthCode");
        // A put replaces any set already stored for the same class key, so entries for a class do
        // not merge with earlier ones.
        mapClassWithInjectionNameToFieldSet.put("cn.quaritix.cartech.activity.Login", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("llregisterback");
        fieldNameSet.add("lvwuliao2");
        fieldNameSet.add("lvwuliao1");
        mapClassWithInjectionNameToFieldSet.put("cn.quaritix.cartech.activity.GoodsInfo", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("btnDetail");
        // OrderFragment is listed under both annotations: here with its view field btnDetail, and
        // below with mInflater under Inject.
        mapClassWithInjectionNameToFieldSet.put("cn.quaritix.cartech.fragment.OrderFragment", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("btnregisterGetAuthCode");
        fieldNameSet.add("llregisterback");
        fieldNameSet.add("etregisterPhonenumber");
        fieldNameSet.add("btnregister");
        fieldNameSet.add("etregisterpsw2");
        fieldNameSet.add("etregisterpsw1");
        fieldNameSet.add("etregisterAuthCode");
        mapClassWithInjectionNameToFieldSet.put("cn.quaritix.cartech.activity.RegisterActivity", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("mTabWidget");
        mapClassWithInjectionNameToFieldSet.put("cn.quaritix.cartech.activity.MainActivity", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("tvpfname");
        fieldNameSet.add("rbpfjinsanyuehaoping");
        fieldNameSet.add("tvpflastorder");
        fieldNameSet.add("tvpflastshouru");
        fieldNameSet.add("tvpfyuangongbianhao");
        fieldNameSet.add("rblasthaoping");
        fieldNameSet.add("rbpfbenzhouhaoping");
        fieldNameSet.add("tvpfbenzhouorder");
        fieldNameSet.add("tvpfbenzhoushouru");
        mapClassWithInjectionNameToFieldSet.put("cn.quaritix.cartech.fragment.PerformanceFragment", fieldNameSet);
        // The same get-or-create step is repeated for the second annotation, so the inner map from
        // the InjectView pass is never reused here.
        annotationClassName = "com.google.inject.Inject";
        mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
        if (mapClassWithInjectionNameToFieldSet == null)
        {
            mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
            mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
        }
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("mInflater");
        mapClassWithInjectionNameToFieldSet.put("cn.quaritix.cartech.fragment.OrderFragment", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("mInflater");
        mapClassWithInjectionNameToFieldSet.put("cn.quaritix.cartech.fragment.ServiceFragment", fieldNameSet);
        fieldNameSet = new HashSet<String>();
        fieldNameSet.add("mInflater");
        mapClassWithInjectionNameToFieldSet.put("cn.quaritix.cartech.GActivity", fieldNameSet);
    }

    /**
     * Adds nothing, so no injected methods are recorded for any class.
     */
    @Override
    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet)
    {
    }

    /**
     * Adds nothing, so no injected constructors are recorded for any class.
     */
    @Override
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet)
    {
    }

    /**
     * The eight names here are exactly the class keys used in the two field tables above: six
     * under InjectView, plus ServiceFragment and GActivity, which appear only under Inject.
     */
    @Override
    public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet)
    {
        classesContainingInjectionPointsSet.add("cn.quaritix.cartech.activity.GoodsInfo");
        classesContainingInjectionPointsSet.add("cn.quaritix.cartech.activity.Login");
        classesContainingInjectionPointsSet.add("cn.quaritix.cartech.fragment.OrderFragment");
        classesContainingInjectionPointsSet.add("cn.quaritix.cartech.fragment.ServiceFragment");
        classesContainingInjectionPointsSet.add("cn.quaritix.cartech.activity.RegisterActivity");
        classesContainingInjectionPointsSet.add("cn.quaritix.cartech.GActivity");
        classesContainingInjectionPointsSet.add("cn.quaritix.cartech.activity.MainActivity");
        classesContainingInjectionPointsSet.add("cn.quaritix.cartech.fragment.PerformanceFragment");
    }

    /**
     * Adds the declared types of the injected fields, such as LayoutInflater for the mInflater
     * fields.
     */
    @Override
    public void fillBindableClasses(HashSet<String> injectedClasses)
    {
        injectedClasses.add("android.widget.Button");
        injectedClasses.add("android.widget.RatingBar");
        injectedClasses.add("android.widget.ListView");
        injectedClasses.add("cn.quaritix.cartech.view.Indicator");
        injectedClasses.add("android.widget.TextView");
        injectedClasses.add("android.widget.EditText");
        injectedClasses.add("android.widget.LinearLayout");
        injectedClasses.add("android.view.LayoutInflater");

        // Each fragment manager type is added only when FragmentUtil reports that API as present,
        // so the set can hold both, one or neither.
        if (FragmentUtil.hasNative)
            injectedClasses.add("android.app.FragmentManager");
        if (FragmentUtil.hasSupport)
            injectedClasses.add("android.support.v4.app.FragmentManager");
    }
}
