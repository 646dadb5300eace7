/*
 * Hosts a tab whose single button opens ExpenseActivity. The view binding is held only while the
 * fragment's view exists.
 */
package com.example.attendance.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.example.attendance.ExpenseActivity
import com.example.attendance.databinding.FragmentExpenseBinding

/**
 * 「记账」Tab：点击进入记账主界面 ExpenseActivity。
 */
class ExpenseFragment : Fragment() {

    /**
     * This is non-null only between onCreateView and onDestroyView. The binding getter throws
     * outside that window.
     */
    private var _binding: FragmentExpenseBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentExpenseBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.btnOpenExpense.setOnClickListener {
            startActivity(Intent(requireContext(), ExpenseActivity::class.java))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding stops the fragment from holding the destroyed view hierarchy.
        _binding = null
    }
}
